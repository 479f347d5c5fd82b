package de.zenlatro.services.personabgleich;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.jpa.jms.services.XZenlatroBasicService;
import de.zenlatro.jpa.selftest.SelfTestParam;

/**
 * Hauptklasse vom Service Personenabgleich
 *
 */
public class PersonenAbgleichService extends XZenlatroBasicService{
    private PersonenAbgleichManager m_personabgleich_manager;

    public PersonenAbgleichService() throws Exception {
        super();
    }

    public static void main(String[] args) throws Exception{
        LogHelper.Log("start personenabgleich service");
        LogHelper.Init();
        LogHelper.LOG_DEBUG = true;
        Config.CheckWorkDir();

        ZenlatroThreadPoolHelper.Init();
        PersonenAbgleichService receiver = null;
        int exit_code = 0;
        try
        {
            receiver = new PersonenAbgleichService();
            receiver.WaitServerDelay();
            receiver.StartSystemMessageListener();
            // Starts the manager thread; the main thread then blocks in WaitUntilStopped.
            receiver.StartDatenAbgleichService();
            receiver.WaitUntilStopped();// hier warten, bis kill von System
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

        // Ends with System.exit, which stops the JVM even if the non-daemon manager thread has
        // not finished. The exit code is 1 after a startup exception.
        ZenlatroThreadPoolHelper.Exit();
        System.out.println("end personenabgleich service");

        // Geordnetes Ende...
        System.exit(exit_code);
    }

    private void StartDatenAbgleichService() {
        m_personabgleich_manager = new PersonenAbgleichManager(this);
        // Runs on its own thread so the main thread can block in WaitUntilStopped.
        Thread abgleich_thread = new Thread(m_personabgleich_manager);
        abgleich_thread.setName("Personen Abgleich Manager");
        abgleich_thread.setPriority(Thread.NORM_PRIORITY);
        abgleich_thread.start();
        LogHelper.Log1("start personenabgleich service done");
    }

    @Override
    public void Exit(){
        // The manager is cancelled before the base Exit, the reverse of AppService.
        // m_personabgleich_manager is set only in StartDatenAbgleichService; null if startup failed before.
        if(null != m_personabgleich_manager)
        {
            m_personabgleich_manager.Cancel();
        }
        super.Exit();
        LogHelper.Out("exit personabgleich service");
    }

    protected SelfTestParam GetSelfTest() {
        return null;
    }

    /**
     * Es gibt keine Queue
     * @return ""
     */
    protected String GetQueue() {
        return "";
    }

    public String GetServiceName() {
        return "Zenlatro Personenabgleich";
    }

    /**
     * Passed to ClientConnectHelper by the PersonenAbgleichManager constructor.
     */
    public String GetService() {
        return "SERVICE_PERSONENABGLEICH";
    }
}
