/*
 * Declares accessors for a last-usage timestamp, unique and device identifiers, and a read-only
 * global session id.
 */
package pt.sapo.mobile.android.sapokit.notification;

public interface ILastUsageTimestamp {
	public long getLastUsageTimestamp();

	public void setLastUsageTimestamp(long timestamp);

	public String getUniqueId();

	public void setUniqueId(String uniqueId);

	public String getDeviceIdentifier();

	public void setDeviceId(String deviceId);

	public Long getUniqueGlobalSessionId();
}
