/*
 * Dispatches app-service network messages to the AppServiceManager given at construction: start
 * and stop commands for all apps or one app id, and a query for each app's run state.
 */
package de.zenlatro.services.app;

import de.zenlatro.jpa.network.IMessageListener;
import de.zenlatro.jpa.network.helper.DataInfo;

public class AppServiceListener implements IMessageListener {
    private AppServiceManager m_manager=null;

    public AppServiceListener(AppServiceManager manager) {
        m_manager = manager;
    }

    @Override
    public DataInfo GetMessage(String message, DataInfo data) throws Exception {
        switch (message)
        {
            case "ME_APPSERVICE_STOP_ALL":
            {
                m_manager.StopAllApps();
                return null;
            }
            case "ME_APPSERVICE_START_ALL":
            {
                m_manager.StartAllApps();
                return null;
            }
            case "ME_APPSERVICE_STOP":
            {
                // The single-app cases read the app id from data, so data must be non-null and
                // carry an int.
                m_manager.StopApp(data.GetInt());
                return null;
            }
            case "ME_APPSERVICE_START":
            {
                m_manager.StartApp(data.GetInt());
                return null;
            }
            // Restart is a plain stop then start on the same id; only the run-status query returns
            // a DataInfo, any other message gets null.
            case "ME_APPSERVICE_RESTART_APP":
            {
                m_manager.StopApp(data.GetInt());
                m_manager.StartApp(data.GetInt());
                return null;
            }
            case "ME_APPSERVICE_RUNSTATUS_MAP":
            {
                return (new DataInfo()).SetIntegerBoolMap(m_manager.GetRunMap());
            }
            default:
                break;
        }
        return null;
    }
}
