/*
 * Keeps one long-lived connection on a pool thread and also offers a static one-shot request. The
 * address lives in static fields that the constructor sets, so the static Request works only after
 * an instance exists. The connection flag is static and volatile, so any class can poll it without
 * a lock, while waiters sleep on the instance monitor that SetConnectionAvailable and StopWaiting
 * notify.
 */
package de.zenlatro.jpa.network.helper;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.jpa.network.Network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * The service's connection to the server (TCP, Java object streams). It sends the service name,
 * then answers each request of the server, a message and a DataInfo, through the listeners of
 * Network.GetClientManager(), with the reply or the exception. After a loss it connects again by
 * itself until Disconnect() or StopWaiting().
 */
public class ClientConnectHelper {
    private static final long RECONNECT_MILLISEC = 2000;
    private static volatile boolean sm_connection_available = false;
    /**
     * Overwritten by each new instance, so the last constructed helper decides where Request
     * connects.
     */
    private static String sm_host = null;
    private static int sm_port = 0;

    private final String m_service;
    /**
     * volatile because the connection thread reads it while other threads set it.
     */
    private volatile boolean m_stop = false;
    /**
     * Guarded by this object's lock, so the connection thread is started at most once per
     * instance.
     */
    private boolean m_started = false;
    private Socket m_socket = null;
    private ObjectOutputStream m_out = null;

    public ClientConnectHelper(String host, int port, String service) {
        sm_host = host;
        sm_port = port;
        m_service = service;
    }

    public static boolean IsConnectionAvailable() {
        return sm_connection_available;
    }

    /** Blocks until connected or StopWaiting(). */
    public synchronized void WaitForConnect() {
        if (!m_started) {
            m_started = true;
            // Needs ZenlatroThreadPoolHelper.Init to have run; the loop then runs until stopped.
            ZenlatroThreadPoolHelper.Execute(this::KeepConnected);
        }
        try {
            // Checked again after every wakeup, since a connect, a loss or StopWaiting all notify
            // this monitor.
            while (!sm_connection_available && !m_stop)
                wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Opens the connection and sends the service name.
     * @param wait try again every few seconds until connected or stopped
     * @param log_error log a failed try
     */
    public boolean Connect(boolean wait, boolean log_error) {
        while (!m_stop) {
            try {
                Socket socket = new Socket(sm_host, sm_port);
                // Writing the stream header and then the service name as the first object tells
                // the server which service this is. The socket is stored only after that has
                // succeeded.
                m_out = new ObjectOutputStream(socket.getOutputStream());
                m_out.writeObject(m_service);
                m_out.flush();
                m_socket = socket;
                LogHelper.Log("connected to " + sm_host + ":" + sm_port + " as " + m_service);
                SetConnectionAvailable(true);
                return true;
            } catch (IOException e) {
                if (log_error)
                    LogHelper.Log("no connection to " + sm_host + ":" + sm_port + ": " + e.getLocalizedMessage());
                // With wait false, a single failed try returns false. Otherwise the loop retries
                // every 2000 ms and gives up only once m_stop is set.
                if (!wait)
                    return false;
                Config.Sleep(RECONNECT_MILLISEC);
            }
        }
        return false;
    }

    private void KeepConnected() {
        while (Connect(true, false)) {
            try {
                // Opened after connecting because the ObjectInputStream constructor blocks until
                // the server has sent its stream header.
                ObjectInputStream in = new ObjectInputStream(m_socket.getInputStream());
                while (true) {
                    // Each request is two objects: the message name, then its DataInfo.
                    String message = (String) in.readObject();
                    DataInfo data = (DataInfo) in.readObject();
                    Object reply;
                    try {
                        // A listener's exception becomes the reply object itself, so the server
                        // receives it instead of the connection breaking. A reply that cannot be
                        // serialized throws an IOException and forces a reconnect.
                        reply = Network.GetClientManager().GetMessage(message, data);
                    } catch (Exception e) {
                        reply = e;
                    }
                    m_out.writeObject(reply);
                    m_out.flush();
                }
            } catch (IOException | ClassNotFoundException e) {
                // Any read or write failure closes the connection and marks it lost, then the
                // outer loop connects again. After Disconnect the loss is expected and not logged.
                Close();
                if (!m_stop)
                    LogHelper.Log("connection to the server lost: " + e);
            }
        }
    }

    private synchronized void SetConnectionAvailable(boolean available) {
        // Synchronized on this instance so that notifyAll reaches the threads waiting in
        // WaitForConnect.
        sm_connection_available = available;
        notifyAll();
    }

    private void Close() {
        // The flag drops before the socket closes, so waiting and polling code sees the loss
        // first. Closing the socket also ends a blocked readObject on the connection thread.
        SetConnectionAvailable(false);
        try {
            if (m_socket != null)
                m_socket.close();
        } catch (IOException e) {
            LogHelper.Error(e);
        }
    }

    public void Disconnect() {
        // Setting m_stop first makes KeepConnected end after the read fails instead of
        // reconnecting.
        m_stop = true;
        Close();
    }

    public synchronized void StopWaiting() {
        // Stops reconnect attempts and releases WaitForConnect, but an open connection keeps
        // running until it is lost.
        m_stop = true;
        notifyAll();
    }

    /**
     * Sends one request to the server on a short connection of its own and returns its answer; an
     * exception that the server answers is thrown.
     */
    public static Object Request(Object request) throws Exception {
        // Opens a fresh socket per call to the same address. Unlike Connect it sends no service
        // name, so the request is the first object. A connection failure throws IOException, and
        // the socket is closed in every case.
        try (Socket socket = new Socket(sm_host, sm_port)) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(request);
            out.flush();
            Object answer = new ObjectInputStream(socket.getInputStream()).readObject();
            // An exception in the answer is rethrown as is, so a server-side failure reaches the
            // caller with its own type.
            if (answer instanceof Exception)
                throw (Exception) answer;
            return answer;
        }
    }
}
