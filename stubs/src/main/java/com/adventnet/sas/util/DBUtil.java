// Stand-in for the host's DBUtil: runs SQL over JDBC at the setting sas.db.url (H2 by default,
// with the host's tables from sas-schema.sql); each row is a List of String cells.
package com.adventnet.sas.util;

import com.adventnet.iam.IAMProxy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class DBUtil {

	public static final String DEFAULT_URL = "jdbc:h2:mem:sas;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sas-schema.sql'";

	private DBUtil() {
	}

	public static Connection getConnection() throws Exception {
		return DriverManager.getConnection(IAMProxy.getProperty("sas.db.url", DEFAULT_URL),
				IAMProxy.getProperty("sas.db.user", "sa"), IAMProxy.getProperty("sas.db.password", ""));
	}

	public static List<List<String>> getResultAsList(String sql, int columns) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		try (Connection con = getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			int count = Math.min(columns, rs.getMetaData().getColumnCount());
			while (rs.next()) {
				List<String> row = new ArrayList<>(count);
				for (int i = 1; i <= count; i++) {
					row.add(rs.getString(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}
}
