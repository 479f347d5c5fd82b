package de.zenlatro.services.app;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.jpa.jms.services.XZenlatroBasicService;
import de.zenlatro.jpa.selftest.SelfTestParam;

/**
 * Service process for the auto-apps: main runs setup, starts the manager thread, blocks until
 * stopped and then ends the JVM.
 */
public class AppService extends XZenlatroBasicService {
    private AppServiceManager m_app_manager;

    // Verzeichnisse des App-Service konfigurieren
    static {
        // Runs when the class is initialised, before main, so the app-service directories are set
        // before the work-dir check and logging below.
        Config.ConfigAppServiceDirs();
    }

    public AppService() throws Exception{
        super();
    }

    public static void main(String[] args) throws Exception {
        LogHelper.Log("start app service");
        LogHelper.Init();
        LogHelper.LOG_DEBUG = true;
        Config.CheckWorkDir();
        LogHelper.Log("app work dir: "+Config.GetWorkDir());
        BasicFileHelper.MakeDir(LocalConfig.GetProtokollDir());
        LogHelper.Log("protokoll dir: "+LocalConfig.GetProtokollDir());

        ZenlatroThreadPoolHelper.Init();
        AppService receiver = null;
        int exit_code = 0;
        try
        {
            receiver = new AppService();
            receiver.WaitServerDelay();
            receiver.StartSystemMessageListener();
            receiver.StartServiceManager();
            receiver.WaitUntilStopped();// hier warten, bis kill von System
            receiver.StopRunning();
        }
        catch(Exception e)
        {
            LogHelper.Log("cancel: " + e.getLocalizedMessage());
            LogHelper.Error(e);
            exit_code = 1;
        }
        finally
        {
            // Anwendung beenden
            if(null != receiver)
            {
                // Aufräumen...
                receiver.Exit();
            }
        }

        // Runs after the finally block, so the pool is shut down whether startup failed or not.
        // The System.exit that follows ends the JVM, with code 1 after an exception, even if the
        // non-daemon manager thread is still running.
        ZenlatroThreadPoolHelper.Exit();

        System.out.println("end app service");

        // Geordnetes Ende...
        System.exit(exit_code);
    }

    /**
     * The manager loop runs on its own thread, so the main thread can block in WaitUntilStopped.
     */
    private void StartServiceManager() {
        m_app_manager = new AppServiceManager(this);
        Thread abgleich_thread = new Thread(m_app_manager);
        abgleich_thread.setName("App Manager");
        abgleich_thread.setPriority(Thread.NORM_PRIORITY);
        abgleich_thread.start();
    }

    protected SelfTestParam GetSelfTest() {
        return null;
    }

    protected String GetQueue() {
        return "";
    }

    public String GetServiceName() {
        return "Zenlatro App Service";
    }

    public String GetService() {
        // This identifier is passed to ClientConnectHelper by the AppServiceManager constructor.
        return "SERVICE_APP";
    }

    @Override
    public void Exit(){
        // m_app_manager is set only in StartServiceManager; it is null if startup failed before. The
        // base Exit runs first, then the apps are stopped, then the manager loop is cancelled.
        super.Exit();
        if(null != m_app_manager)
        {
            m_app_manager.StopAllApps();
            m_app_manager.Cancel();
        }
    }
}
