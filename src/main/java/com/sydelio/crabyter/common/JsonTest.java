/*
 * Generic base whose subclasses parse JSON into instances of their own runtime class, using that
 * class as the Gson target. Single-object parsing wraps any failure in SystemException.data. List
 * parsing lets Gson's unchecked exceptions propagate unwrapped.
 */
package com.sydelio.crabyter.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydelio.crabyter.common.exception.SystemException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON字符串解析的通用类，具体模块的Bean只需要继承这个类即可
 * 
 * @param <T> JSON解析的Bean类
 *
 */
public class JsonTest<T> {

	@SuppressWarnings("unchecked")
	public T getParsedObj(String jsonData) throws SystemException {

		Gson gson = new Gson();

		try {

			// this.getClass() is the subclass, not T, so the unchecked cast holds only when T is
			// that class.
			T t = (T) gson.fromJson(jsonData, this.getClass());
			return t;

		} catch (Exception e) {
			throw SystemException.data(e);
		}

	}

	/**
	 * 解析带有Java泛型字符串
	 * 
	 * @param jsonData JSON数据
	 * @return 解析结果列表
	 * @throws SystemException
	 */
	public List<T> getParsedObjList(String jsonData) throws SystemException {

		Gson gson = new Gson();

		// Builds List of the runtime class, so every element is parsed as the subclass.
		Type listType = TypeToken.getParameterized(List.class, this.getClass()).getType();
		List<T> listResult = gson.fromJson(jsonData, listType);

		return listResult;

	}

}
