package com.talvivan.myacurite.http.rest;

import D4.b_2;

import F4.a_2;
import F4.c_2;
import F4.e_2;
import F4.f_2;
import F4.i_2;
import F4.k_2;
import F4.o_2;
import F4.p_2;
import F4.s_2;
import F4.t_2;
import F4.y_2;

import com.talvivan.myacurite.http.ReactivateAccountResponse;
import com.talvivan.myacurite.model.CreatedAccount;
import com.talvivan.myacurite.model.NewAccount;
import com.talvivan.myacurite.model.Profile;
import com.talvivan.myacurite.model.ProfileRequest;
import com.talvivan.myacurite.model.UpdateAccount;

public interface AccountAPI
{
    /**
     * Expected success status per call. The 204 calls carry no body, which is why they return
     * Void.
     */
    int GET_ACCOUNT_EXPECTED_STATUS = 200;
    int DELETE_ACCOUNT_EXPECTED_STATUS = 204;
    int CREATE_ACCOUNT_EXPECTED_STATUS = 201;
    int UPDATE_ACCOUNT_EXPECTED_STATUS = 204;
    int REACTIVATE_ACCOUNT_EXPECTED_STATUS = 200;

    /**
     * Account-user calls send the session token in the X-ONE-VUE-TOKEN header.
     */
    @f_2("/accounts/{account_id}/account_users/{account_user_id}")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<Profile> getAccount(@i_2("X-ONE-VUE-TOKEN") String token,
                            @s_2("account_id") long accountId,
                            @s_2("account_user_id") long accountUserId);

    /**
     * Takes a full URL instead of a relative path and sends form fields. Only _successURL and
     * _errorUrl are marked encoded, so they must already be encoded when passed.
     */
    @e_2
    @k_2("Content-Type: application/x-www-form-urlencoded")
    @o_2
    b_2<Void> marketingOptIn(@y_2 String url,
                             @c_2("_clientID") String clientId,
                             @c_2("_deExternalKey") String deExternalKey,
                             @c_2("_action") String action,
                             @c_2("_returnXML") String returnXML,
                             @c_2(value = "_successURL", encoded = true) String successURL,
                             @c_2(value = "_errorUrl", encoded = true) String errorUrl,
                             @c_2("EmailAddress") String emailAddress);

    @p_2("/accounts/{account_id}/account_users/{account_user_id}")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<Void> updateProfile(@i_2("X-ONE-VUE-TOKEN") String token,
                            @s_2("account_id") long accountId,
                            @s_2("account_user_id") long accountUserId,
                            @a_2 ProfileRequest request);

    /**
     * Account creation sends no token. The body is the new account, and the expected status is
     * 201.
     */
    @o_2("/request_mar_account")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<CreatedAccount> createAccount(@a_2 NewAccount createRequest);

    /**
     * deactivate_id is not a placeholder in the path, so the user profile id is sent outside it.
     */
    @p_2("/accounts/{account_id}/account_users/deactivate")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<Void> deleteAccount(@i_2("X-ONE-VUE-TOKEN") String token,
                            @s_2("account_id") long accountId,
                            @t_2("deactivate_id") long userProfileId);

    /**
     * Reactivation sends no token header. It returns a fresh token with the account user.
     */
    @p_2("/accounts/{account_id}/account_users/reactivate")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<ReactivateAccountResponse> reactivateAccount(@s_2("account_id") long accountId,
                                                     @t_2("deactivate_id") long userProfileId);

    /**
     * Updates account-level display values. Success is 204 with no body.
     */
    @p_2("/accounts/{account_id}")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<Void> updateAccountDisplayValues(@i_2("X-ONE-VUE-TOKEN") String token,
                                         @s_2("account_id") long accountId,
                                         @a_2 UpdateAccount updateRequest);

}
