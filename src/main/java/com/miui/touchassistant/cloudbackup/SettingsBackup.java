/*
 * Holds a snapshot of the touch assistant settings: loadFromPhone fills every field from
 * AssistantSettings, and restoreToPhone writes the fields back. Before writing, restoreToPhone
 * narrows the enabled value and motion behavior to 0/1 off tablets and swaps any entry
 * EntryManager reports unsupported for an unused default entry. It falls back to the default
 * entries when the list is null or empty. The three package lists replace what is stored rather
 * than merging with it. The setters store the caller's list references directly.
 */
package com.miui.touchassistant.cloudbackup;

import android.content.Context;
import android.text.TextUtils;

import com.miui.touchassistant.entries.EntryManager;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.LogTag;

import java.util.Iterator;
import java.util.List;

import miui.os.Build;

public class SettingsBackup {
	private List<String> autoHideApps;
	private boolean autoHideWhenFullscreen;
	private int edgeDistance;
	private List<String> entries;
	private int isEnabled;
	private boolean isLeftHand;
	private String motionBehavior;
	private List<String> paymentCodeApps;
	private int positionY;
	private List<String> scanToPayApps;
	private boolean threeSecondsAutoHide;

	private boolean isNullOrEmpty(List<String> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Overwrites the slot at entryIndex with the first default entry that is not in entries and
	 * does not equal the old entry. If every default is taken, null is stored there. A negative
	 * index does nothing. The list keeps its size, so the caller's loop index stays valid.
	 * Example: entries [a, x, b] with defaults [a, b, c] and x unsupported at index 1: a and b are
	 * in use, so c is chosen, giving [a, c, b].
	 */
	private void replaceNotSupportEntry(String notSupportEntry, int entryIndex) {
		String replaceEntry;
		LogTag.logVerbose("remove entry not support on current system: "
				+ notSupportEntry + ", index: " + entryIndex);
		if (entryIndex >= 0) {
			List defaultEntries = EntryManager.getDefaultEntries();
			String oldEntry = this.entries.get(entryIndex);
			Iterator it = defaultEntries.iterator();
			// Take the first default entry that is not already in use
			do {
				if (!it.hasNext()) {
					replaceEntry = null;
					break;
				}
				replaceEntry = (String) it.next();
			} while (this.entries.contains(replaceEntry)
					|| TextUtils.equals(replaceEntry, oldEntry));
			LogTag.logVerbose("invalid entryIndex: " + entryIndex
					+ ", notSupportEntry:" + notSupportEntry
					+ ", replaceEntry: " + replaceEntry);
			// Removing and re-adding at the same index keeps the position, but it requires entries
			// to be a modifiable list.
			this.entries.remove(entryIndex);
			this.entries.add(entryIndex, replaceEntry);
		}
	}

	public List<String> getAutoHideApps() {
		return this.autoHideApps;
	}

	public int getEdgeDistance() {
		return this.edgeDistance;
	}

	public List<String> getEntries() {
		return this.entries;
	}

	public int getIsEnabled() {
		return this.isEnabled;
	}

	public String getMotionBehavior() {
		return this.motionBehavior;
	}

	public List<String> getPaymentCodeApps() {
		return this.paymentCodeApps;
	}

	public int getPositionY() {
		return this.positionY;
	}

	public List<String> getScanToPayApps() {
		return this.scanToPayApps;
	}

	public boolean isAutoHideWhenFullscreen() {
		return this.autoHideWhenFullscreen;
	}

	public boolean isLeftHand() {
		return this.isLeftHand;
	}

	public boolean isThreeSecondsAutoHide() {
		return this.threeSecondsAutoHide;
	}

	/**
	 * Reads each setting in turn; positionY is the only one fetched without a context.
	 */
	public void loadFromPhone(Context context) {
		this.isEnabled = AssistantSettings.getEnabledValue(context);
		this.autoHideWhenFullscreen = AssistantSettings
				.isHideWhenFullscreen(context);
		this.isLeftHand = AssistantSettings.isLeftHand(context);
		this.threeSecondsAutoHide = AssistantSettings.isAutoHideEnabled(context);
		this.positionY = AssistantSettings.getPositionY();
		this.edgeDistance = AssistantSettings.getEdgeDistance(context);
		this.motionBehavior = AssistantSettings.getMotionBehavior(context);
		this.entries = AssistantSettings.getEntries(context);
		this.autoHideApps = AssistantSettings.getAutoHidePackages(context);
		this.scanToPayApps = AssistantSettings.getScanToPayApps(context);
		this.paymentCodeApps = AssistantSettings.getPaymentCodeApps(context);
	}

	public void restoreToPhone(Context context) {
		int i = 0;
		// Off tablets, only the values 0 and 1 are kept
		if (!Build.IS_TABLET) {
			// For example, a backed-up value of 2 or -1 becomes 0 here.
			this.isEnabled = this.isEnabled == 1 ? 1 : 0;
			// A null or unknown motion behavior, such as "2", is stored as "0".
			if (TextUtils.equals("1", this.motionBehavior)) {
				this.motionBehavior = "1";
			} else {
				this.motionBehavior = "0";
			}
		}
		AssistantSettings.setEnabled(context, this.isEnabled);
		AssistantSettings
				.setHideWhenFullscreen(context, this.autoHideWhenFullscreen);
		AssistantSettings.setLeftHand(context, this.isLeftHand);
		AssistantSettings
				.setAutoHideEnabled(context, this.threeSecondsAutoHide);
		AssistantSettings.setPositionY(this.positionY);
		AssistantSettings.setEdgeDistance(context, this.edgeDistance);
		AssistantSettings.setMotionBehavior(context, this.motionBehavior);
		// The default list is used as-is and is not checked by isEntrySupported.
		if (isNullOrEmpty(this.entries)) {
			this.entries = EntryManager.getDefaultEntries();
		} else {
			String entry;
			while (i < this.entries.size()) {
				entry = this.entries.get(i);
				// A replacement written at index i is not checked again, because i moves on to the
				// next slot.
				if (EntryManager.isEntrySupported(entry)) {
					LogTag.logVerbose("entry: " + entry
							+ " is support no need replace");
				} else {
					replaceNotSupportEntry(entry, i);
				}
				i++;
			}
		}
		// The list is saved only after every unsupported entry has been swapped, so the stored
		// entries match the fixed list.
		AssistantSettings.setEntries(context, this.entries);
		// All currently stored auto-hide packages are removed first, so a null or empty backup
		// list leaves none stored.
		Iterator it = AssistantSettings
				.getAutoHidePackages(context).iterator();
		while (it.hasNext()) {
			AssistantSettings.removeAutoHidePackage(context, (String) it.next());
		}
		if (!isNullOrEmpty(this.autoHideApps)) {
			for (String pkg: this.autoHideApps) {
				AssistantSettings.addAutoHidePackage(context, pkg);
			}
		}
		// The same remove-then-add replacement is applied to the scan-to-pay apps.
		it = AssistantSettings.getScanToPayApps(context).iterator();
		while (it.hasNext()) {
			AssistantSettings.removeScanToPayApp(context, (String) it.next());
		}
		if (!isNullOrEmpty(this.scanToPayApps)) {
			for (String pkg: this.scanToPayApps) {
				AssistantSettings.addScanToPayApp(context, pkg);
			}
		}
		// The same again for payment code apps.
		it = AssistantSettings.getPaymentCodeApps(context).iterator();
		while (it.hasNext()) {
			AssistantSettings.removePaymentCodeApp(context, (String) it.next());
		}
		if (!isNullOrEmpty(this.paymentCodeApps)) {
			for (String pkg: this.paymentCodeApps) {
				AssistantSettings.addPaymentCodeApp(context, pkg);
			}
		}
	}

	public void setAutoHideApps(List<String> autoHideApps) {
		this.autoHideApps = autoHideApps;
	}

	public void setAutoHideWhenFullscreen(boolean autoHideWhenFullscreen) {
		this.autoHideWhenFullscreen = autoHideWhenFullscreen;
	}

	public void setEdgeDistance(int edgeDistance) {
		this.edgeDistance = edgeDistance;
	}

	public void setEntries(List<String> entries) {
		this.entries = entries;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setLeftHand(boolean isLeftHand) {
		this.isLeftHand = isLeftHand;
	}

	public void setMotionBehavior(String motionBehavior) {
		this.motionBehavior = motionBehavior;
	}

	public void setPaymentCodeApps(List<String> paymentCodeApps) {
		this.paymentCodeApps = paymentCodeApps;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	public void setScanToPayApps(List<String> scanToPayApps) {
		this.scanToPayApps = scanToPayApps;
	}

	public void setThreeSecondsAutoHide(boolean threeSecondsAutoHide) {
		this.threeSecondsAutoHide = threeSecondsAutoHide;
	}
}
