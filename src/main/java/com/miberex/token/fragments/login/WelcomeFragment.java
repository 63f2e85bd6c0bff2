/*
 * Welcome screen offering email sign-in or sign-up, Google and Facebook sign-in, and links to the
 * terms and privacy policy, with navigation handed to a host Activity that must implement
 * Listener. Social sign-in runs in two hops: the provider's login yields a token plus profile
 * data, then signInGoogle or signInFb posts only that token to the backend through the app's
 * shared request queue. The request field gathers email, names and token from each provider
 * attempt and is passed to the host when the backend reports the account as unknown. The Google
 * client is built in onCreate, while the Facebook callback is registered in afterViewInit.
 */
package com.miberex.token.fragments.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.fragments.BaseFragment;
import com.miberex.token.fragments.dialog.MessageDialog;
import com.miberex.token.util.ToastUtils;
import com.miberex.token.util.connectivity.NetworkChangesAggregatorImpl;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.ServerErrors;
import com.miberex.token.volley.request.AuthRequest;
import com.miberex.token.volley.response.LoginResponse;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome fragment
 */
@EFragment(R.layout.fragment_welcome)
public class WelcomeFragment extends BaseFragment
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Results with this code are read as Google sign-in; every result, this one included, is still
	 * passed on to callbackManager.
	 */
	private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1;

	private Listener listener;
	/**
	 * Three states: true for sign-in, false for sign-up, null when no click is pending; set by the
	 * click handlers and cleared by callLogin.
	 */
	@Nullable
	private Boolean isSigninCalled;
	/**
	 * Three states: true for Google, false for Facebook, null when nothing is pending; set by the
	 * social button handlers and cleared by callSocial.
	 */
	@Nullable
	private Boolean isGoogleCalled;

	@ViewById(R.id.facebook)
	protected LoginButton  facebookButton;
	@ViewById(R.id.terms_of_service)
	protected TextView     termsOfServiceView;
	@ViewById(R.id.privacy_policy)
	protected TextView     privacyPolicyView;

	private CallbackManager callbackManager;
	/**
	 * Holds profile data and token from the latest provider login; created in afterViewInit,
	 * filled by the Facebook and Google callbacks, and handed to onSocialLoginError, while the
	 * backend receives a separate token-only AuthRequest.
	 */
	private AuthRequest     request;
	private GoogleApiClient googleApiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.callbackManager = CallbackManager.Factory.create();
		// Requests both an ID token and a server auth code for the same OAuth client id; only the
		// ID token is later sent to the backend.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.google_oauth_20_client_id))
				.requestServerAuthCode(getString(R.string.google_oauth_20_client_id)).build();
		// enableAutoManage casts the host to FragmentActivity, so any other Activity type fails
		// with ClassCastException; auto-management connects and disconnects the client with the
		// activity's lifecycle.
		googleApiClient = new GoogleApiClient.Builder(getActivity(), this, this)
				.enableAutoManage((FragmentActivity) getActivity(), this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initListener(activity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		initListener(context);
	}

	/**
	 * Both onAttach overloads call this, so the listener is set whichever one the platform
	 * invokes; a host that doesn't implement Listener makes attachment fail with a
	 * RuntimeException.
	 */
	private void initListener(Context context) {
		try {
			this.listener = (Listener)context;
		} catch (ClassCastException e) {
			throw new RuntimeException("Activity must implement " + Listener.class.toString() + " interface.");
		}
	}

	@AfterViews
	protected void afterViewInit() {
		request = new AuthRequest();
		termsOfServiceView.setPaintFlags(termsOfServiceView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicyView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// Routing the button through this fragment makes the Facebook login result arrive in
		// onActivityResult, which forwards it to callbackManager.
		facebookButton.setFragment(this);
		facebookButton.setReadPermissions(Arrays.asList("public_profile", "email"));
		facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				GraphRequest graphRequest = GraphRequest
						.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								// A missing email or name only logs the JSONException: email then
								// stays null, and a null names array leaves first and last name
								// unset.
								String email = null;
								try {
									email = object.getString("email");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								String[] names = null;
								try {
									names = object.getString("name").split(" ");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								request.setEmail(email);
								if (names != null) {
									// Splits on single spaces, so "Ann Lee Park" gives first name
									// "Ann" and last name "Lee Park " with a trailing space; a
									// one-word name leaves the last name unset.
									request.setFirstName(names[0]);
									String lastName = "";
									if (names.length > 1) {
										for (int i = 1; i < names.length; i++) {
											lastName += names[i] + " ";
										}
										request.setLastName(lastName);
									}
								}
								request.setToken(loginResult.getAccessToken().getToken());

								// Only the token goes to the backend; the profile fields stay in
								// request for the unknown-account case.
								AuthRequest authRequest = new AuthRequest();
								authRequest.setToken(loginResult.getAccessToken().getToken());
								signInFb(authRequest);
							}
						});
				// Limits the Graph me response to the name and email fields read in onCompleted.
				Bundle parameter = new Bundle();
				parameter.putString("fields", "name, email");
				graphRequest.setParameters(parameter);
				graphRequest.executeAsync();
			}

			@Override
			public void onCancel() {
				Log.d("Facebook login", "canceled");
			}

			@Override
			public void onError(FacebookException e) {
				Log.d("Facebook login", e.getMessage());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				// A successful result without an account returns without sending anything or
				// notifying the user.
				if (acct == null) {
					return;
				}
				request.setEmail(acct.getEmail());
				request.setLastName(acct.getFamilyName());
				request.setFirstName(acct.getGivenName());
				request.setToken(acct.getIdToken());

				AuthRequest authRequest = new AuthRequest();
				authRequest.setToken(acct.getIdToken());
				signInGoogle(authRequest);
			} else {
				// On failure a toast is shown only when the status carries a message.
				String message = result.getStatus().getStatusMessage();
				if (message != null) {
					ToastUtils.show(getContext(), message);
				}
			}
		}
		// Called for every result so the LoginButton's outcome reaches the Facebook callback
		// registered in afterViewInit.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Click(R.id.sign_in)
	protected void onSignInClick() {
		isSigninCalled = true;
		callLogin();
	}

	@Click(R.id.sign_up)
	protected void onSignUpClick() {
		isSigninCalled = false;
		callLogin();
	}

	@Click(R.id.btn_google)
	protected void onGoogleButtonClick() {
		isGoogleCalled = true;
		callSocial();
	}

	@Click(R.id.btn_facebook)
	protected void onFacebookButtonClick() {
		isGoogleCalled = false;
		callSocial();
	}

	@Click(R.id.terms_of_service)
	protected void onTermsClick() {
		listener.onTermsClick();
	}

	@Click(R.id.privacy_policy)
	protected void onPrivacyPolicyClick() {
		listener.onPrivacyClick();
	}

	public interface Listener {
		void onSignInClick();

		void onSignUpClick();

		void onSocialLoginSuccess(LoginResponse response);

		void onSocialLoginError(AuthRequest authRequest, String provider);

		void onTermsClick();

		void onPrivacyClick();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// Signs out of Google each time the client connects; the resulting status is ignored.
		googleSignout();
	}

	private void googleSignout() {
		Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(@NonNull Status status) {

			}
		});
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Dispatches the pending sign-in or sign-up choice to the host and clears it; returns false
	 * without acting when nothing is pending.
	 */
	private boolean callLogin() {
		if (isSigninCalled != null) {
			if (isSigninCalled) {
				listener.onSignInClick();
			} else {
				listener.onSignUpClick();
			}
			isSigninCalled = null;
			return true;
		}
		return false;
	}

	/**
	 * Starts the pending Google or Facebook flow and clears the choice; returns false without
	 * acting when nothing is pending.
	 */
	private boolean callSocial() {
		if (isGoogleCalled != null) {
			if (isGoogleCalled) {
				callGoogle();
			} else {
				callFb();
			}
			isGoogleCalled = null;
			return true;
		}
		return false;
	}

	/**
	 * Checks connectivity first; when offline a no-internet dialog is shown instead of opening the
	 * Google sign-in activity.
	 */
	private void callGoogle() {
		if (NetworkChangesAggregatorImpl.getInstance().isConnected()) {
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
			startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
		} else {
			new MessageDialog().message(R.string.alert_no_internet).show(getFragmentManager());
		}
	}

	private void callFb() {
		if (NetworkChangesAggregatorImpl.getInstance().isConnected()) {
			// Starts Facebook login by clicking the LoginButton programmatically, so its
			// registered callback receives the result.
			facebookButton.performClick();
		} else {
			new MessageDialog().message(R.string.alert_no_internet).show(getFragmentManager());
		}
	}

	private void signInFb(AuthRequest authRequest) {
		// The progress dialog is dismissed directly on success and handed to the error listener
		// through with(pd) on failure.
		final ProgressDialog pd = getBaseActivity().showProgressDialog(R.string.progress_authorization);
		App.getQueue().add(new RestRequest<>(API.POST_FACEBOOK_SIGN_IN, authRequest,
				new Response.Listener<LoginResponse>() {
					@Override
					public void onResponse(LoginResponse response) {
						pd.dismiss();
						listener.onSocialLoginSuccess(response);
					}
				}, new CommonErrorListener(getBaseActivity()) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						// Only the unknown-account error reaches the host, and it gets the
						// profile-filled request rather than the token-only authRequest.
						if (RestRequest.parseError(error).getCode() == ServerErrors.UNKNOWN_FACEBOOK_ACCOUNT) {
							listener.onSocialLoginError(request, "Facebook");
						}
					}
				}.with(pd), LoginResponse.class));
	}

	private void signInGoogle(AuthRequest authRequest) {
		final ProgressDialog pd = getBaseActivity().showProgressDialog(R.string.progress_authorization);
		App.getQueue().add(new RestRequest<>(API.POST_GOOGLE_SIGN_IN, authRequest,
				new Response.Listener<LoginResponse>() {
					@Override
					public void onResponse(LoginResponse response) {
						pd.dismiss();
						listener.onSocialLoginSuccess(response);
					}
				}, new CommonErrorListener(getBaseActivity(), false) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						if (RestRequest.parseError(error).getCode() == ServerErrors.UNKNOWN_GOOGLE_ACCOUNT) {
							listener.onSocialLoginError(request, "Google");
						}
					}
				}.with(pd), LoginResponse.class));
	}
}
