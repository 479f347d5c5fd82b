/*
 * Accepts socket connections on its own thread. A client whose first object is a String is kept as
 * that service's connection for Send; any other first object gets one reply, and then the socket
 * is closed. Person queries are answered from the persons file, which is read again for every
 * query and then sorted and paged as the query asks. Other requests are printed and answered with
 * TRUE.
 */
package de.zenlatro.server;

import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.kollision.KollisionData;
import de.zenlatro.jpa.helper.ObjectQueryInfo;
import de.zenlatro.jpa.network.helper.DataInfo;
import persistent.IObjectInfo;
import persistent.QPtPerson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the office system's server, another program that is not part of this project. It
 * takes the services' connections, answers person queries from a persons file (a line
 * name;vorname;rechtsform;dd.MM.yyyy HH:mm:ss, read anew for every query), prints the messages it
 * receives, and sends typed lines "send SERVICE MESSAGE [app id | name;vorname;rechtsform]" to the
 * connected service of that name, printing the reply or the error.
 * Start: java de.zenlatro.server.ServerStandIn PORT PERSONS_FILE
 */
public class ServerStandIn {
    private record ServiceConnection(Socket socket, ObjectOutputStream out, ObjectInputStream in) {
    }

    private final ServerSocket m_server_socket;
    private final File m_persons_file;
    private final Map<String, ServiceConnection> m_service_map = new ConcurrentHashMap<>();
    private final Thread m_accept_thread = new Thread(this::Accept, "server stand-in");

    public ServerStandIn(int port, File persons_file) throws IOException {
        m_server_socket = new ServerSocket(port);
        m_persons_file = persons_file;
        m_accept_thread.start();
    }

    public int GetPort() {
        return m_server_socket.getLocalPort();
    }

    private void Accept() {
        while (!m_server_socket.isClosed()) {
            try {
                Socket socket = m_server_socket.accept();
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.flush();
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                Object request = in.readObject();
                if (request instanceof String service) {
                    m_service_map.put(service, new ServiceConnection(socket, out, in));
                    System.out.println("connected: " + service);
                    continue;
                }
                Object answer = Boolean.TRUE;
                try {
                    if (request instanceof ObjectQueryInfo query)
                        answer = Query(query);
                    else
                        for (Object item : (Object[]) request)
                            System.out.println("message: " + item);
                } catch (Exception e) {
                    answer = e;
                }
                out.writeObject(answer);
                out.flush();
                socket.close();
            } catch (IOException | ClassNotFoundException e) {
                if (!m_server_socket.isClosed())
                    System.out.println("error: " + e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ArrayList<HashMap<Integer, Object>> Query(ObjectQueryInfo query) throws Exception {
        ArrayList<HashMap<Integer, Object>> list = new ArrayList<>();
        for (String line : Files.readAllLines(m_persons_file.toPath())) {
            if (line.isBlank())
                continue;
            String[] field = line.split(";", -1);
            HashMap<Integer, Object> daten = new HashMap<>();
            daten.put(QPtPerson.NAME, field[0]);
            daten.put(QPtPerson.VORNAME, field[1]);
            daten.put(QPtPerson.RECHTSFORM, field[2]);
            daten.put(IObjectInfo.DATEN_AENDERUNGSDATUM, StringHelper.datum(field[3]));
            list.add(daten);
        }
        if (query.GetOrder() != 0) {
            Comparator<HashMap<Integer, Object>> order = Comparator.comparing(daten -> (Comparable) daten.get(query.GetOrder()));
            list.sort(query.IsDescending() ? order.reversed() : order);
        }
        int start = Math.min(query.GetStartResult(), list.size());
        return new ArrayList<>(list.subList(start, start + Math.min(list.size() - start, query.GetMaxResult())));
    }

    /** Sends a message to the connected service of that name and returns its reply. */
    public Object Send(String service, String message, DataInfo data) throws IOException, ClassNotFoundException {
        ServiceConnection connection = m_service_map.get(service);
        if (connection == null)
            throw new IOException("service not connected: " + service);
        synchronized (connection) {
            connection.out().writeObject(message);
            connection.out().writeObject(data);
            connection.out().flush();
            return connection.in().readObject();
        }
    }

    /** A connection that the accept in progress still takes is registered before all are closed. */
    public void Stop() throws IOException, InterruptedException {
        m_server_socket.close();
        m_accept_thread.join();
        for (ServiceConnection connection : m_service_map.values())
            connection.socket().close();
    }

    public static void main(String[] args) throws Exception {
        ServerStandIn server = new ServerStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("server stand-in on port " + server.GetPort());
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+", 4);
            if (word.length < 3 || !word[0].equals("send")) {
                System.out.println("usage: send SERVICE MESSAGE [app id | name;vorname;rechtsform]");
                continue;
            }
            try {
                Print(server.Send(word[1], word[2], Argument(word.length > 3 ? word[3] : null)));
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }

    private static DataInfo Argument(String argument) {
        if (argument == null)
            return new DataInfo();
        String[] field = argument.split(";", -1);
        if (field.length == 3)
            return new DataInfo(new KollisionData.Person(field[0], field[1], field[2]));
        return new DataInfo(Integer.valueOf(argument));
    }

    private static void Print(Object reply) {
        if (reply instanceof Exception e)
            System.out.println("error: " + e.getMessage());
        else if (reply == null)
            System.out.println("reply: (empty)");
        else if (((DataInfo) reply).GetValue() instanceof List<?> person_list) {
            System.out.println("reply: " + person_list.size() + " persons");
            for (Object item : person_list) {
                KollisionData.Person person = (KollisionData.Person) item;
                System.out.println(person.name + ";" + person.vorname + ";" + person.rechtsform);
            }
        } else
            System.out.println("reply: " + ((DataInfo) reply).GetValue());
    }
}
