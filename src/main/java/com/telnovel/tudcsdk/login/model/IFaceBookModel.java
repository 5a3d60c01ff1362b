/*
 * Declares the Facebook login model: start login with a flag, pass name and id into TUDC login in
 * a plain or SDK variant, and expose the FaceBookLogin helper.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.thirdpart.FaceBookLogin;

public interface IFaceBookModel {
	public void FaceBookLogin(boolean flag);

	public void tudcLogin(String lastName, String id);

	public void tudcLoginForSdk(String lastName, String id);

	public FaceBookLogin getFaceBookLoginInstance();

	public interface FaceBookAuthListner {
		public void AuthListnerSuccess(String lastName, String id);
		public void AuthListnerError();
	}
}
