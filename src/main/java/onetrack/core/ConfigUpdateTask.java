/*
 * Refreshes the ServiceManager singleton first, then asks ConfigManager to update the config for
 * the stored app id and key.
 */
package onetrack.core;

import service.ServiceManager;

class ConfigUpdateTask implements Runnable {
    final String appId;
    final String appKey;

    ConfigUpdateTask(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        ServiceManager.getInstance().refresh();
        ConfigManager.updateConfig(appId, appKey);
    }
}
