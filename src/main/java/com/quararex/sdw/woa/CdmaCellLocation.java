/*
 * A CDMA cell location value holding system, network and base station ids plus latitude and
 * longitude, with -1 or Integer.MAX_VALUE marking each field as unset. isEmpty and setStateInvalid
 * look only at systemId, while equals, hashCode and toString cover all five fields.
 */
package com.quararex.sdw.woa;

import android.os.Bundle;
import android.telephony.CellLocation;

public class CdmaCellLocation extends CellLocation {
	/**
	 * The constructor assigns these same sentinels again, so a new instance always starts in the
	 * empty state.
	 */
	private int systemId = -1;
    private int networkId = Integer.MAX_VALUE;
    private int baseStationId = Integer.MAX_VALUE;
    private int latitude = -1;
    private int longitude = -1;

    public CdmaCellLocation() {
        this.systemId = -1;
        this.networkId = Integer.MAX_VALUE;
        this.baseStationId = Integer.MAX_VALUE;
        this.latitude = -1;
        this.longitude = -1;
    }

    private static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
    // the three members that android.telephony.CellLocation leaves abstract
    public void fillInNotifierBundle(Bundle bundle) {
    }

    /**
     * Only systemId decides emptiness, so a location with a network or base station id but
     * systemId -1 still counts as empty.
     */
    public boolean isEmpty() {
        return systemId == -1;
    }

    /**
     * Resets systemId alone, which is enough to make isEmpty true; the other four fields keep
     * their values.
     */
    public void setStateInvalid() {
        systemId = -1;
    }

    public int getSystemId()
    {
        return this.systemId;
    }
    @Override
    public boolean equals(Object o) {
        CdmaCellLocation s;

        try {
            s = (CdmaCellLocation) o;
        } catch (ClassCastException ex) {
            return false;
        }

        if (o == null) {
            return false;
        }

        // The int fields are autoboxed into Integer for objectsEqual, so this compares values,
        // never references.
        return (objectsEqual(this.systemId, s.systemId)
                && objectsEqual(this.networkId, s.networkId)
                && objectsEqual(this.baseStationId, s.baseStationId)
                && objectsEqual(this.latitude, s.latitude)
                && objectsEqual(this.longitude, s.longitude));
    }

    @Override
    public int hashCode() {
        // In the default state the XOR is -1: -1 ^ MAX_VALUE ^ MAX_VALUE is -1, and then -1 ^ -1 ^
        // -1 is -1 again.
        return (this.systemId ^ this.networkId ^ this.baseStationId
                ^ this.latitude ^ this.longitude);
    }

    @Override
    public String toString() {
        return "["+ this.systemId +"," +this.networkId+","+ this.baseStationId
                +"," + this.latitude + ","+ this.longitude+"]";
    }
}
