/*
 * Wraps one parsed HTTP JSON reply and pulls out its code, its message and its response payload.
 * Success means the code equals the fixed string "000000". The JSON constructor maps a null object
 * to a local failure, and the two-argument constructor builds a result without any JSON.
 */
package com.alderia.kdyg.model;

import android.content.Context;

import com.alderia.kdyg.utils.T;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * http响应实体基础类
 */
public class ResponseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private JSONObject jo;// 保存完整Jo
	private Object response;
	public static final String CODE = "code";
	public static final String RESPONSE = "response";
	public static final String MESSAGE = "message";
	private String code;
	private String message;
	public static final String CODE_SUCCESE = "000000";

	/**
	 * 一般构造
	 */
	public ResponseModel() {
	}

	/**
	 * 构造 需要解析的参数 JSONObject对象
	 * 
	 * @param jo
	 */
	public ResponseModel(JSONObject jo) {
		this.jo = jo;
		if (this.jo != null) {
			
			code = jo.optString(CODE);
			message = jo.optString(MESSAGE);
			// The payload is tried as a JSON array, then as a JSON object, then as a string, and
			// the first form that fits is kept. So an object payload ends up stored as a
			// JSONObject, and callers must check its type or call toString().
			response = jo.optJSONArray(RESPONSE);
			if (response == null) {
				response = jo.optJSONObject(RESPONSE);
				if (response == null) {
					response = jo.optString(RESPONSE);
					if (response == null) {
						response = jo.optInt(RESPONSE);
						if (response != null) {
						}
					}
				}
			}

		} else {
			// A null JSONObject stands for a failed request. The model gets code "500" and a
			// network-error message, so isOk() returns false.
			message = "网络异常";
			code = "500";
		}

	}

	/**
	 * 
	 * @param code
	 * @param message
	 */
	public ResponseModel(String code, String message) {
		this.code = code;
		this.message = message;
	}
	
	/**
	 * Passes the server message to T.showShort only when isToast is set and the code differs from
	 * CODE_SUCCESE. The return value is the same as isOk().
	 */
	public boolean isOk(Context mContext,boolean isToast) {
		if (isToast && !CODE_SUCCESE.equals(code)) {
			 T.showShort(mContext, message);
		}
		return CODE_SUCCESE.equals(code);
	}
	
	public boolean isOk() {
		return CODE_SUCCESE.equals(code);
	}
	

	public JSONObject getJo() {
		return jo;
	}

	public void setJo(JSONObject jo) {
		this.jo = jo;
	}

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
