/*
 * Pairs a list of ProcessInfo records with one StateInfo status. Both start null, and the getter
 * returns the same list reference it was given, not a copy.
 */
package com.zendetro.kindergarten.data;

import java.util.List;

public class ReturnProcessInfo {

	private List<ProcessInfo> processinfo;
	private StateInfo statusInfo;

	public List<ProcessInfo> getProcessinfo() {
		return processinfo;
	}

	public void setProcessinfo(List<ProcessInfo> processinfo) {
		this.processinfo = processinfo;
	}

	public StateInfo getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(StateInfo statusInfo) {
		this.statusInfo = statusInfo;
	}

}
