package flash.sql.functions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class sqlCRUDCommands {

	public static String view(String vendor, Connection conn, String table, Map record) throws Exception
	{
		return view(vendor, conn, table, record, new HashMap());
	}

	/*
	 * Selects the record's keys as columns of the table's rows where every constraint key equals its
	 * value, and returns the selected values as they stand, joined; "" when no row matches.
	 */
	public static String view(String vendor, Connection conn, String table, Map record, Map constraint) throws Exception
	{
		String sql = "SELECT " + String.join(", ", record.keySet()) + " FROM " + table;
		List<Object> values = new ArrayList<Object>();
		for (Object column : constraint.keySet()) {
			sql += (values.isEmpty() ? " WHERE " : " AND ") + column + " = ?";
			values.add(constraint.get(column));
		}
		StringBuilder result = new StringBuilder();
		try (PreparedStatement statement = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++) {
				statement.setObject(i + 1, values.get(i));
			}
			ResultSet rows = statement.executeQuery();
			while (rows.next()) {
				for (int i = 1; i <= record.size(); i++) {
					String value = rows.getString(i);
					result.append(value == null ? "" : value);
				}
			}
		}
		return result.toString();
	}
}
