// Stand-in for the host's StatisticsProvider: the app-server query over the AppServer table of
// sas-schema.sql (column 0 ip, 9 port, 13 grid).
package com.adventnet.sas.util;

public final class StatisticsProvider {

	public static final String get_AppServers = "SELECT IP, HOSTNAME, SERVICE, STATUS, TYPE, OS, VERSION, STARTTIME, "
			+ "LASTUPDATED, PORT, SSLPORT, MEMORY, CPU, GRID FROM AppServer ORDER BY IP";

	private StatisticsProvider() {
	}
}
