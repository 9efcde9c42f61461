/*
 * Mutable holder for a third-party account's id and token, both null until set.
 */
package org.cocos2dx.thirdsdk;

public class ThirdUserInfo {
	private String id;
	private String token;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
}
