// Stand-in for the analytics SDK's tracker configuration (built by Builder); it keeps only the app
// id, which the stand-in tracker names in its log lines.
package onetrack;

public class BackgroundExecutor {
    final String appId;

    private BackgroundExecutor(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setRegion(String region) {
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            return this;
        }

        public Builder setScope(TrafficPolicy.Scope scope) {
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            return this;
        }

        public Builder setProject(String project) {
            return this;
        }

        public Builder setEnableRemote(boolean enableRemote) {
            return this;
        }

        public BackgroundExecutor build() {
            return new BackgroundExecutor(appId);
        }
    }
}
