/*
 * Runs the periodic ProNotar person reconciliation on its own thread for PersonenAbgleichService.
 * It waits for a first connection to the host and port from PersonAbgleichConfig, installs a
 * PersonAbgleichServiceListener, then, while not cancelled, calls ProNotarTask.DoAbgleich whenever
 * the connection is available. Between passes it waits the configured reconciliation time, or the
 * reconnect time while disconnected. After cancellation it disconnects, calls StopWaiting on the
 * helper and stops the owning service.
 */
package de.zenlatro.services.personabgleich;

import de.zenlatro.config.database.PersonAbgleichConfig;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroRunnable;
import de.zenlatro.jpa.helper.MessageItem;
import de.zenlatro.jpa.helper.MessageItemHelper;
import de.zenlatro.jpa.network.Network;
import de.zenlatro.jpa.network.helper.ClientConnectHelper;
import de.zenlatro.services.personabgleich.pronotar.ProNotarTask;

import java.util.HashSet;

/**
 * Führt den ProNotar-Personenabgleich periodisch aus
 * und regelt die Kommunikation im Netzwerk für PersonenAbgleichService
 */
public class PersonenAbgleichManager extends ZenlatroRunnable {
    PersonenAbgleichService m_personenabgleich_service=null;
    ClientConnectHelper m_network_connection_helper=null;

    /**
     * Messages already reported; only ComputeError adds to it, so each distinct message gets one
     * full log and one system warning.
     */
    HashSet<String> m_error_message_set = new HashSet<>();

    public PersonenAbgleichManager(PersonenAbgleichService service) {
        super();
        m_personenabgleich_service = service;
        m_network_connection_helper = new ClientConnectHelper(GetRemoteServerHost(), GetRemoteServerPort(), service.GetService());
    }

    private int GetRemoteServerPort() {
        return PersonAbgleichConfig.GetConfig().GetRemoteServerPort();
    }

    private String GetRemoteServerHost() {
        return PersonAbgleichConfig.GetConfig().GetRemoteServerHost();
    }

    private int GetReconnectTime() {
        return PersonAbgleichConfig.GetConfig().GetReconnectionTimeMillisec();
    }

    private int GetAbgleichWaitTime() {
        return PersonAbgleichConfig.GetConfig().GetWaitTimeMillisec();
    }

    @Override
    public void run() {
        LogHelper.Log("first connect to network ");
        m_network_connection_helper.WaitForConnect();
        LogHelper.Log("connected");
        InstallMessageListener();
        InitAbgleichTask();
        while (!IsCanceled()) {
            // Nothing is torn down when the connection drops; the loop waits the reconnect time
            // and runs DoAbgleich again once the connection is back.
            if(IsNetworkConnectionAvailable()) {
                try {
                    ComputeAbgleichTask();
                } catch (Exception e) {
                    LogHelper.LogError("Fehler beim Aktualisieren der Personen-Listen");
                    ComputeError(e);
                }
                WaitSynchronized(GetAbgleichWaitTime());
            } else {
                WaitSynchronized(GetReconnectTime());
            }
        }
        // Order after the loop: disconnect, then ExitAbgleichTask, then StopPersonAbgleichService,
        // which calls StopWaiting again before stopping the service.
        DisconnectNetwork();
        ExitAbgleichTask();
        StopPersonAbgleichService();
        LogHelper.Log("person abgleich manager ended ...");
    }

    private void ComputeError(Exception e) {
        if(!m_error_message_set.contains(e.getLocalizedMessage())) {
            m_error_message_set.add(e.getLocalizedMessage());
            LogHelper.Error(e);
            MessageItemHelper.AppendMessage(new MessageItem[]{MessageItemHelper.CreateWarnungSystem("ProNotar Service", "Beim Ausführen des ProNotar-Service ist ein Fehler aufgetreten. " + e.getLocalizedMessage())});
        }
    }

    private void InstallMessageListener() {
        Network.GetClientManager().InstallMessageListener(new PersonAbgleichServiceListener());
    }

    private void InitAbgleichTask() {

    }

    private void ExitAbgleichTask() {
    }

    private void ComputeAbgleichTask() throws Exception {
        ProNotarTask.DoAbgleich();
    }

    private void StopPersonAbgleichService() {
        m_network_connection_helper.StopWaiting();
        m_personenabgleich_service.StopRunning();
    }

    private void DisconnectNetwork() {
        m_network_connection_helper.Disconnect();
    }

    private boolean IsNetworkConnectionAvailable() {
        return ClientConnectHelper.IsConnectionAvailable();
    }

    private boolean TryConnectNetwork(){
        return m_network_connection_helper.Connect(false, true);
    }

    @Override
    public void Cancel() {
        // StopWaiting here reaches the helper that run waits on in WaitForConnect, also when
        // cancel comes during the first connect wait.
        super.Cancel();
        m_network_connection_helper.StopWaiting();
    }
}
