// Stand-in for the com.clockbyte.admobadapter library (not served by any reachable registry; no ad
// service is rebuilt and no ad row is ever shown):
// the native ad kinds the callers ask for.
package com.clockbyte.admobadapter;

public enum EAdType {
    ADVANCED_INSTALLAPP,
    ADVANCED_CONTENT
}
