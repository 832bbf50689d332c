/*
 * Reads the claims of a JWT string into a string map by base64url-decoding its middle,
 * dot-separated part and parsing that JSON with Gson.
 */
package com.zenvodor.commons.jwt;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Jwt {

    public enum Header {
        alg, typ;
    }

    /**
     * The constant names match the JSON claim keys, so name() can be used to look up a claim in
     * the returned map.
     */
    public enum Claim {
        iss,  // Issuer
        aud,  // Audience
        iat,  // Issued At
        exp,  // Expiry
        sub,  // Subject
        id;
    }


    public static Map<String, String> getJwtClaims(String jwtString) {
        Map<String, String> claimMap;
        String[] split_string = jwtString.split("\\.");
        // Input with fewer than three parts gives an empty map rather than an error.
        if (split_string.length < 3) {
            claimMap = new HashMap<>();
        } else {
            // JWT parts are base64url (RFC 7519): '-' and '_' stand for '+' and '/'.
            String claims = new String(Base64.decode(split_string[1], Base64.URL_SAFE));
            Gson gson = new Gson();
            claimMap = gson.fromJson(claims, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        return claimMap;
    }
}
