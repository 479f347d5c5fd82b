/*
 * Runs as the app manager thread. It waits for a first network connection to the host and port
 * from AppServiceConfig, installs an AppServiceListener that calls back into its public start and
 * stop methods, then loops until cancelled. While connected it calls InitService on
 * ZenlatroAutoAppVerwaltung each pass; while disconnected it calls Exit there. After cancellation
 * it exits the apps, disconnects and stops the owning AppService.
 */
package de.zenlatro.services.app;

import de.zenlatro.config.database.AppServiceConfig;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.appengine.ZenlatroAppParam;
import de.zenlatro.core.helper.ZenlatroRunnable;
import de.zenlatro.jpa.helper.ZenlatroAutoAppVerwaltung;
import de.zenlatro.jpa.helper.MessageItem;
import de.zenlatro.jpa.helper.MessageItemHelper;
import de.zenlatro.jpa.network.Network;
import de.zenlatro.jpa.network.helper.ClientConnectHelper;

import java.util.HashMap;
import java.util.HashSet;

public class AppServiceManager extends ZenlatroRunnable {
    AppService m_app_service=null;
    ClientConnectHelper m_network_connection_helper=null;
    /**
     * Messages of exceptions already reported; only ComputeError adds to it and nothing removes
     * entries, so each distinct message is reported at most once.
     */
    HashSet<String> m_error_message_set = new HashSet<>();

    public AppServiceManager(AppService service) {
        m_app_service = service;
        // Host and port are read once here; the wait and reconnect times are fetched from the
        // config again on every pass.
        m_network_connection_helper = new ClientConnectHelper(GetRemoteServerHost(), GetRemoteServerPort(), service.GetService());
    }

    private int GetRemoteServerPort() {
        return AppServiceConfig.GetConfig().GetRemoteServerPort();
    }

    private String GetRemoteServerHost() {
        return AppServiceConfig.GetConfig().GetRemoteServerHost();
    }

    private int GetReconnectTime() {
        return AppServiceConfig.GetConfig().GetReconnectionTimeMillisec();
    }

    private int GetAbgleichWaitTime() {
        return AppServiceConfig.GetConfig().GetWaitTimeMillisec();
    }

    @Override
    public void run() {
        LogHelper.Log("app service started ...");

        LogHelper.Log("first connect to network ");
        m_network_connection_helper.WaitForConnect();
        LogHelper.Log("connected");
        InstallMessageListener();

        while (!IsCanceled()) {
            if(IsNetworkConnectionAvailable()){
                try {
                    // InitService is called on every connected pass, so after
                    // ME_APPSERVICE_STOP_ALL it is called again on the next pass.
                    InitAppTask();
                    ComputeAppTask();
                } catch (Exception e) {
                    ComputeError(e);
                }
                WaitSynchronized(GetAbgleichWaitTime());
            }
            else
            {
                try
                {
                    // Throwable is caught here, so a failing Exit while disconnected is logged and
                    // the loop keeps waiting.
                    ExitAppTasks();
                }
                catch (Throwable e){
                    LogHelper.Error(e);
                }
                WaitSynchronized(GetReconnectTime());
            }
        }

        // This final Exit is outside any try; if it throws, DisconnectNetwork and StopAppService
        // are not reached.
        ExitAppTasks();

        DisconnectNetwork();

        StopAppService();

        LogHelper.Log("app service manager ended ...");
    }

    private void ComputeError(Exception e) {
        // Example: an error with message "X" thrown every pass is logged and posted as a system
        // warning the first time only; a null message is stored too and counts once.
        if(!m_error_message_set.contains(e.getLocalizedMessage())) {
            m_error_message_set.add(e.getLocalizedMessage());
            LogHelper.Error(e);
            MessageItemHelper.AppendMessage(new MessageItem[]{MessageItemHelper.CreateWarnungSystem("App Service", "Beim Ausführen des App-Service ist ein Fehler aufgetreten. " + e.getLocalizedMessage())});
        }
    }

    private void InstallMessageListener() {
        Network.GetClientManager().InstallMessageListener(new AppServiceListener(this));
    }

    private void InitAppTask() {
        ZenlatroAutoAppVerwaltung.InitService();
    }

    private void ExitAppTasks() {
        ZenlatroAutoAppVerwaltung.Exit();
    }

    private void ComputeAppTask() throws Exception {
    }

    private void StopAppService() {
        m_app_service.StopRunning();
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

    public HashMap<Integer, Boolean> GetRunMap() {
        HashMap<Integer, Boolean> appid_run_map = new HashMap<>();
        // Each auto app's id maps to its IsRunning state; an empty list gives an empty map, and
        // duplicate ids leave one key.
        for (ZenlatroAppParam app : ZenlatroAutoAppVerwaltung.GetAutoAppList()){
            appid_run_map.put(app.GetAppId(), ZenlatroAutoAppVerwaltung.IsRunning(app.GetAppId()));
        }
        return appid_run_map;
    }

    public void StartApp(int appid) {
        LogHelper.Log("start app id: "+appid);
        ZenlatroAutoAppVerwaltung.Start(appid);
    }

    public void StopApp(int appid) {
        LogHelper.Log("stop app id: "+appid);
        ZenlatroAutoAppVerwaltung.Stop(appid);
    }

    public void StopAllApps() {
        LogHelper.Log("stop all apps");
        ZenlatroAutoAppVerwaltung.Exit();
    }

    public void StartAllApps() {
        LogHelper.Log("start all apps");
        ZenlatroAutoAppVerwaltung.InitService();
    }

    @Override
    public void Cancel() {
        // Besides the base cancellation, StopWaiting is called on the helper that run waits on in
        // WaitForConnect.
        super.Cancel();
        m_network_connection_helper.StopWaiting();
    }

}
