/*
 * OkHttp interceptor that adds the user agent and authorization headers to each request when an
 * access token is stored, then times the call with Analytics.Clock around chain.proceed. Without a
 * token the request goes out unchanged, and it also lacks the custom user agent.
 */
package com.zenvodor.timepasschat.api;

import com.zenvodor.commons.analytics.Analytics;
import com.zenvodor.commons.util.AppUtil;
import com.zenvodor.commons.util.StringUtil;
import com.zenvodor.timepasschat.helper.AuthHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiInterceptor implements Interceptor {

    /**
     * Computed once when the class loads; for example, version name 1.2 gives "v1.2".
     */
    private static final String USER_AGENT_VALUE = "v" + AppUtil.getAppVersionName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        request = addAuthorizationHeader(request);

        // Start the network call elapsed time
        final Analytics.Clock apiClock = Analytics.Clock.start(request);

        Response response = chain.proceed(request);

        // call is completed, so stop the elapsed time
        apiClock.stop(response);

        return response;
    }

    private Request addAuthorizationHeader(Request request) {
        String authorization = AuthHelper.getAccessToken();

        if (!StringUtil.isBlank(authorization)) {
            // header() replaces any existing value with the same name instead of adding a second
            // one.
            request = request.newBuilder()
                    .header(ApiHeader.USER_AGENT, USER_AGENT_VALUE)
                    .header(ApiHeader.AUTHORIZATION, authorization)
                    .build();
        }

        return request;
    }
}
