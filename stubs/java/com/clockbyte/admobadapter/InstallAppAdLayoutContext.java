// Stand-in for the com.clockbyte.admobadapter library (not served by any reachable registry; no ad
// service is rebuilt and no ad row is ever shown):
// holds the layout id of an app-install ad row (never inflated here).
package com.clockbyte.admobadapter;

public class InstallAppAdLayoutContext {

    private final int layoutId;

    public InstallAppAdLayoutContext(int layoutId) {
        this.layoutId = layoutId;
    }
}
