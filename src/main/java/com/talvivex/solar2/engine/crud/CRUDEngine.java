package com.talvivex.solar2.engine.crud;

import java.util.List;
import java.util.Map;

/**
 * Generic table operations driven by a table name plus column-to-value maps.
 */
public interface CRUDEngine {
	/**
	 * 批量插入数据
	 * @param data
	 * @param clear
	 */
	public void insertDatas(Map<String, List<Map<String, Object>>> data, boolean clear);

	/**
	 * 新建对象的通用方法
	 * @param params
	 */
	public void insertData(CrudParam params);

	/**
	 * 删除对象的通用方法
	 * @param params
	 */
	public void deleteData(CrudParam params);

	/**
	 * 更新对象的通用方法
	 * @param params
	 */
	public void updateData(CrudParam params);

	/**
	 * 查询对象的通用方法
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> searchData(CrudParam params);
}
