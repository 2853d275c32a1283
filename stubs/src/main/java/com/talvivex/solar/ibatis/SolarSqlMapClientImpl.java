/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.ibatis;

import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;

/** An iBATIS SqlMapClient that knows the type of its database (ORA, DB2, MYSQL, SYBASE). */
public class SolarSqlMapClientImpl extends SqlMapClientImpl {

	private final String dbType;

	public SolarSqlMapClientImpl(SqlMapExecutorDelegate delegate, String dbType) {
		super(delegate);
		this.dbType = dbType;
	}

	public String getDbType() {
		return dbType;
	}
}
