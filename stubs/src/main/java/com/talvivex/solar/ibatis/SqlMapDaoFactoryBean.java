/* Stand-in for the Solar framework (com.talvivex.solar), which is not served: only the members solar2-engine calls. */
package com.talvivex.solar.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.springframework.beans.factory.FactoryBean;

/**
 * A DAO interface's implementation: each method runs the statement &lt;interface&gt;.&lt;method&gt; with its argument.
 * queryForList for a List, insert for insert*, update for update*, delete for delete*, queryForObject otherwise.
 */
public class SqlMapDaoFactoryBean implements FactoryBean<Object> {

	private Class<?> daoInterface;

	private SqlMapClient sqlMapClient;

	public Object getObject() {
		return Proxy.newProxyInstance(daoInterface.getClassLoader(), new Class<?>[] { daoInterface }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(this, args);
				}
				String id = daoInterface.getName() + "." + name;
				Object arg = args == null ? null : args[0];
				if (List.class.isAssignableFrom(method.getReturnType())) {
					return sqlMapClient.queryForList(id, arg);
				} else if (name.startsWith("insert")) {
					return sqlMapClient.insert(id, arg);
				} else if (name.startsWith("update")) {
					sqlMapClient.update(id, arg);
					return null;
				} else if (name.startsWith("delete")) {
					sqlMapClient.delete(id, arg);
					return null;
				}
				return sqlMapClient.queryForObject(id, arg);
			}
		});
	}

	public Class<?> getObjectType() {
		return daoInterface;
	}

	public boolean isSingleton() {
		return true;
	}

	public void setDaoInterface(Class<?> daoInterface) {
		this.daoInterface = daoInterface;
	}

	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		this.sqlMapClient = sqlMapClient;
	}
}
