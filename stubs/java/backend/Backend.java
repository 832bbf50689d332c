// Replacement for the app's backend (Config.getApiBaseUrl(), https://www.app.example/api), which can't
// be had here: a small working HTTP server on NanoHTTPD that serves every api/client/*Api endpoint and
// the photo URLs, keeping all state in memory. Pushes that the real service sends through Firebase are
// recorded per device token for the host to take (takePushes) and hand to MyFcmListenerService.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvodor.timepasschat.api.ApiHeader;
import com.zenvodor.timepasschat.api.ApiStatus;
import com.zenvodor.timepasschat.dto.AppDto;
import com.zenvodor.timepasschat.dto.AuthorizationDto;
import com.zenvodor.timepasschat.dto.ChatDto;
import com.zenvodor.timepasschat.dto.ChatStatusDto;
import com.zenvodor.timepasschat.dto.MasterDataDto;
import com.zenvodor.timepasschat.dto.ReadShortlistRequest;
import com.zenvodor.timepasschat.dto.SearchDto;
import com.zenvodor.timepasschat.dto.ShortlistDto;
import com.zenvodor.timepasschat.dto.UserPreferenceDto;
import com.zenvodor.timepasschat.dto.UserProfileDto;
import com.zenvodor.timepasschat.dto.req.CreateUserPhotoReq;
import com.zenvodor.timepasschat.dto.req.UpdateUserPhotoReq;
import com.zenvodor.timepasschat.enums.GcmMessageType;
import com.zenvodor.timepasschat.enums.ShortlistType;
import com.zenvodor.timepasschat.gcm.GcmMsgKey;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend extends NanoHTTPD {

    /** Server settings the app's version check reads (GET app/v1/android); the host may change them. */
    public static volatile int latestAppVersion = Integer.getInteger("timepasschat.latestAppVersion", 1);
    public static volatile String appStoreUrl = System.getProperty("timepasschat.appStoreUrl",
            "https://play.google.com/store/apps/details?id=com.zenvodor.timepasschat");
    /** Folder of the app's raw country/state/city tables (tab separated), relative to the project root. */
    public static volatile String rawDir = System.getProperty("timepasschat.rawDir", "src/main/res/raw");

    static final int PAGE_SIZE = 20;
    static final long ONLINE_MILLIS = 10 * 60 * 1000L;
    static final Pattern EMAIL = Pattern.compile("[^\\s@\"':,{}]+@[^\\s@\"':,{}]+\\.[A-Za-z]{2,}");
    private static final List<Backend> RUNNING = new CopyOnWriteArrayList<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    private long seq = 1000;

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** Test hook: the text of the captcha last handed out, as a person reads it off the image. */
    public volatile String lastCaptchaText;
    private final Map<Long, byte[]> photos = new HashMap<>();
    private final Map<Long, byte[]> thumbs = new HashMap<>();
    private final Map<Long, byte[]> chatImages = new HashMap<>();
    private final List<ShortlistDto> shortlists = new ArrayList<>();
    private final List<JsonObject> spamReports = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private final Map<String, List<String>> mails = new HashMap<>();
    /** Feedback as sent (FeedbackDto fields). */
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();

    static class Account {
        UserProfileDto p = new UserProfileDto();
        String password;
        UserProfileDto.Status status = UserProfileDto.Status.ACTIVE;
        Date created = new Date();
        String deviceToken;
        long lastSeen;
        Long photoId;
        UserPreferenceDto pref;

        long id() {
            return p.getUserProfileId();
        }
    }

    /** A refusal: the HTTP status and the ApiStatus sent in the api-status-code header. */
    static class Refusal extends RuntimeException {
        final Response.Status http;
        final ApiStatus status;

        Refusal(Response.Status http, ApiStatus status) {
            super(status.description());
            this.http = http;
            this.status = status;
        }
    }

    public Backend(int port) {
        super("127.0.0.1", port);
        random.nextBytes(secret);
    }

    /** Starts a server on a free local port for an in-process host; see baseUrl(). */
    public static Backend startLocal() throws IOException {
        return startOn(0, true);
    }

    public static Backend startOn(int port, boolean daemon) throws IOException {
        Backend backend = new Backend(port);
        backend.start(SOCKET_READ_TIMEOUT, daemon);
        RUNNING.add(backend);
        return backend;
    }

    /** The value for System property timepasschat.baseUrl, e.g. http://127.0.0.1:8080. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public void stop() {
        RUNNING.remove(this);
        super.stop();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = startOn(args.length > 0 ? Integer.parseInt(args[0]) : 8080, false);
        System.out.println("Backend replacement listening on " + backend.baseUrl() + " (API at " + backend.baseUrl() + "/api)");
    }

    /** Takes (and removes) the pushes recorded for a device token, oldest first, from every running server. */
    public static List<Map<String, String>> takePushes(String deviceToken) {
        List<Map<String, String>> taken = new ArrayList<>();
        for (Backend backend : RUNNING) {
            synchronized (backend) {
                List<Map<String, String>> list = backend.pushes.remove(deviceToken);
                if (list != null) taken.addAll(list);
            }
        }
        return taken;
    }

    /** Takes (and removes) the mails sent to an address, e.g. the new password of forgot-password. */
    public static List<String> takeMails(String email) {
        List<String> taken = new ArrayList<>();
        for (Backend backend : RUNNING) {
            synchronized (backend) {
                List<String> list = backend.mails.remove(email.toLowerCase());
                if (list != null) taken.addAll(list);
            }
        }
        return taken;
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession s) {
        try {
            String len = s.getHeaders().get("content-length");
            byte[] body = new byte[len == null ? 0 : Integer.parseInt(len)];
            new DataInputStream(s.getInputStream()).readFully(body);
            String path = s.getUri().startsWith("/api/") ? s.getUri().substring(5) : s.getUri();
            String route = s.getMethod() + " " + path.replaceFirst("/\\d+$", "/{}");
            Matcher m = Pattern.compile("/(\\d+)$").matcher(path);
            long arg = m.find() ? Long.parseLong(m.group(1)) : 0;
            synchronized (this) {
                return route(s, route, arg, body);
            }
        } catch (Refusal r) {
            return refusal(r.http, r.status, null);
        } catch (Exception e) {
            return refusal(Response.Status.INTERNAL_ERROR, ApiStatus.UNKNOWN_SERVER_ERROR, String.valueOf(e));
        }
    }

    private Response route(IHTTPSession s, String route, long arg, byte[] body) throws Exception {
        String text = new String(body, UTF_8);
        switch (route) {
            // Accounts
            case "POST account/v1/register": {
                JsonObject j = json(text);
                checkCaptcha(str(j, "captchaKey"), str(j, "captchaValue"));
                UserProfileDto in = gson.fromJson(j.get("userProfileDto"), UserProfileDto.class);
                if (j.get("singleSignOnDto") instanceof JsonObject) {
                    String email = emailOf(str(j.getAsJsonObject("singleSignOnDto"), "idToken"));
                    require(email != null && email.equalsIgnoreCase(trim(in.getUsername())), Response.Status.FORBIDDEN, ApiStatus.AUTHORIZATION_FAILED);
                }
                createAccount(in);
                return ok(null);
            }
            case "POST account/v1/create":
                checkCaptcha(s.getHeaders().get(ApiHeader.API_CAPTCHA_KEY), s.getHeaders().get(ApiHeader.API_CAPTCHA_VALUE));
                createAccount(gson.fromJson(text, UserProfileDto.class));
                return ok(null);
            case "POST account/v1/login": {
                JsonObject j = json(text);
                Account a = existing(str(j, "username"));
                require(Objects.equals(a.password, str(j, "password")), Response.Status.UNAUTHORIZED, ApiStatus.INVALID_PASSWORD);
                return authorization(a);
            }
            case "POST account/v1/sso": {
                String email = emailOf(str(json(text), "idToken"));
                require(email != null, Response.Status.UNAUTHORIZED, ApiStatus.AUTHORIZATION_FAILED);
                return authorization(existing(email));
            }
            case "POST account/v1/forgotpwd": {
                String email = null;
                for (String pair : text.split("&")) {
                    if (pair.startsWith("email=")) email = URLDecoder.decode(pair.substring(6), "UTF-8");
                }
                require(isEmail(email), Response.Status.BAD_REQUEST, ApiStatus.INVALID_EMAIL_ADDRESS);
                Account a = existing(email);
                a.password = randomCode("abcdefghijkmnpqrstuvwxyz23456789", 8);
                // No mail leaves the process: the reset text with the new password is only kept
                // under the lower-cased address until takeMails removes it.
                mails.computeIfAbsent(a.p.getUsername().toLowerCase(), k -> new ArrayList<>())
                        .add("Your password has been reset. Your new password is: " + a.password);
                return ok(null);
            }
            case "POST account/v1/changepwd": {
                JsonObject j = json(text);
                Account a = existing(str(j, "username"));
                require(Objects.equals(a.password, str(j, "currentPassword")), Response.Status.UNAUTHORIZED, ApiStatus.INVALID_CURRENT_PASSWORD);
                a.password = str(j, "newPassword");
                return ok(null);
            }
            case "POST account/v1/deactivate":
                me(s).status = UserProfileDto.Status.DELETED;
                return ok(null);
            case "POST account/v1/activate":
                me(s).status = UserProfileDto.Status.ACTIVE;
                return ok(null);
            case "GET account/v1/read/{}": {
                Account me = me(s);
                require(me.id() == arg, Response.Status.FORBIDDEN, ApiStatus.AUTHORIZATION_FAILED);
                return ok(view(me, true));
            }
            case "PUT account/v1/update": {
                Account me = me(s);
                UserProfileDto in = gson.fromJson(text, UserProfileDto.class);
                require(in.getUserProfileId() == null || in.getUserProfileId() == me.id(), Response.Status.FORBIDDEN, ApiStatus.AUTHORIZATION_FAILED);
                String username = trim(in.getUsername());
                if (username != null && !username.equalsIgnoreCase(me.p.getUsername())) {
                    require(isEmail(username), Response.Status.BAD_REQUEST, ApiStatus.INVALID_EMAIL_ADDRESS);
                    require(find(username) == null, Response.Status.CONFLICT, ApiStatus.USER_ALREADY_EXITS);
                    me.p.setUsername(username);
                }
                edit(me, in);
                return ok(null);
            }
            case "POST account/v2/create/photo": {
                Account me = me(s);
                Map<String, byte[]> parts = multipart(s, body);
                CreateUserPhotoReq req = gson.fromJson(new String(parts.get("createUserPhotoReq"), UTF_8), CreateUserPhotoReq.class);
                require(req.getUserProfileId() == null || req.getUserProfileId() == me.id(), Response.Status.FORBIDDEN, ApiStatus.AUTHORIZATION_FAILED);
                me.photoId = ++seq;
                storePhoto(me.photoId, parts.get("photo"));
                return ok(photo(me.photoId));
            }
            case "PUT account/v2/update/photo": {
                Account me = me(s);
                Map<String, byte[]> parts = multipart(s, body);
                UpdateUserPhotoReq req = gson.fromJson(new String(parts.get("updateUserPhotoReq"), UTF_8), UpdateUserPhotoReq.class);
                require(req.getUserProfileId() == null || req.getUserProfileId() == me.id(), Response.Status.FORBIDDEN, ApiStatus.AUTHORIZATION_FAILED);
                require(me.photoId != null && me.photoId.equals(req.getUserPhotoId()), Response.Status.NOT_FOUND, ApiStatus.USER_PHOTO_NOT_FOUND);
                storePhoto(me.photoId, parts.get("photo"));
                return ok(photo(me.photoId));
            }

            // Profiles
            case "GET profile/v1/byid/{}": {
                Account a = accounts.get(arg);
                // the app shows complete profiles only, so an incomplete one is not found
                require(a != null && isComplete(a.p), Response.Status.NOT_FOUND, ApiStatus.ENTITY_NOT_FOUND);
                require(a.status == UserProfileDto.Status.ACTIVE, Response.Status.FORBIDDEN, ApiStatus.INACTIVE_PROFILE);
                return ok(view(a, false));
            }
            case "POST profile/v1/search":
                return page(s, search(me(s), text));
            case "POST profile/v1/reportspam": {
                Account me = me(s);
                JsonObject report = json(text);
                Long to = lng(report, "toUserProfileId");
                require(accounts.containsKey(to), Response.Status.NOT_FOUND, ApiStatus.ENTITY_NOT_FOUND);
                for (JsonObject r : spamReports) {
                    require(!(lng(r, "fromUserProfileId") == me.id() && to.equals(lng(r, "toUserProfileId"))),
                            Response.Status.CONFLICT, ApiStatus.SPAM_ALREADY_REPORTED);
                }
                report.addProperty("fromUserProfileId", me.id());
                spamReports.add(report);
                return ok(null);
            }
            case "GET profile/v1/photo/by/profileid/{}": {
                Account a = accounts.get(arg);
                require(a != null && a.photoId != null, Response.Status.NOT_FOUND, ApiStatus.USER_PHOTO_NOT_FOUND);
                return image(photos.get(a.photoId));
            }
            case "GET profile/v1/photo/{}":
                require(photos.containsKey(arg), Response.Status.NOT_FOUND, ApiStatus.USER_PHOTO_NOT_FOUND);
                return image(photos.get(arg));
            case "GET profile/v1/thumb/{}":
                require(thumbs.containsKey(arg), Response.Status.NOT_FOUND, ApiStatus.USER_PHOTO_NOT_FOUND);
                return image(thumbs.get(arg));

            // Shortlists (SHORTLIST, LIKE, SPAM, GLIMPSE, CHAT_BLOCK)
            case "POST shortlist/v1/create": {
                Account me = me(s);
                ShortlistDto in = gson.fromJson(text, ShortlistDto.class);
                require(in.getUserProfileFrom() == null || in.getUserProfileFrom() == me.id(), Response.Status.FORBIDDEN, ApiStatus.AUTHORIZATION_FAILED);
                require(in.getUserProfileTo() != me.id(), Response.Status.BAD_REQUEST, ApiStatus.SHORTLIST_FROM_AND_TO_SAME);
                Account to = accounts.get(in.getUserProfileTo());
                require(to != null, Response.Status.NOT_FOUND, ApiStatus.ENTITY_NOT_FOUND);
                ShortlistType type = in.getShortlistType();
                boolean inbox = type == ShortlistType.LIKE || type == ShortlistType.SHORTLIST || type == ShortlistType.GLIMPSE;
                require(!inbox || isComplete(me.p), Response.Status.FORBIDDEN, ApiStatus.INCOMPLETE_PROFILE);
                ShortlistDto existing = findShortlist(me.id(), to.id(), type);
                // the app keeps blocks itself and unblocks some locally only, so blocking again succeeds
                if (existing != null && type == ShortlistType.CHAT_BLOCK) return ok(null);
                require(existing == null, Response.Status.CONFLICT,
                        type == ShortlistType.LIKE ? ApiStatus.ALREADY_LIKED
                                : type == ShortlistType.GLIMPSE ? ApiStatus.GLIMPSE_ALREADY_EXISTS
                                : type == ShortlistType.SPAM ? ApiStatus.SPAM_ALREADY_REPORTED : ApiStatus.SHORTLIST_ALREADY_EXISTS);
                in.setId(++seq);
                in.setUserProfileFrom(me.id());
                shortlists.add(in);
                if (inbox) {
                    String what = type == ShortlistType.LIKE ? " liked your profile"
                            : type == ShortlistType.SHORTLIST ? " shortlisted your profile" : " viewed your profile";
                    push(to, GcmMsgKey.gcmMessageType, GcmMessageType.valueOf(type.name()), GcmMsgKey.fromUserProfileId, me.id(),
                            GcmMsgKey.toUserProfileId, to.id(), GcmMsgKey.message, me.p.getName() + what);
                }
                return ok(null);
            }
            case "POST shortlist/v1/read": {
                Account me = me(s);
                ReadShortlistRequest in = gson.fromJson(text, ReadShortlistRequest.class);
                require(in.getUserProfileId() == null || in.getUserProfileId() == me.id(), Response.Status.FORBIDDEN, ApiStatus.AUTHORIZATION_FAILED);
                boolean by = in.getType() == ReadShortlistRequest.Type.BY;
                List<Account> hits = new ArrayList<>();
                for (int i = shortlists.size() - 1; i >= 0; i--) {
                    ShortlistDto sl = shortlists.get(i);
                    if (sl.getShortlistType() == in.getShortlistType() && (by ? sl.getUserProfileFrom() : sl.getUserProfileTo()) == me.id()) {
                        Account other = accounts.get(by ? sl.getUserProfileTo() : sl.getUserProfileFrom());
                        if (other.status == UserProfileDto.Status.ACTIVE) hits.add(other);
                    }
                }
                return page(s, hits);
            }
            case "POST shortlist/v1/delete": {
                Account me = me(s);
                ShortlistDto in = gson.fromJson(text, ShortlistDto.class);
                ShortlistDto found = findShortlist(me.id(), in.getUserProfileTo(), in.getShortlistType());
                // approving a chat request unblocks a user that was never blocked
                require(found != null || in.getShortlistType() == ShortlistType.CHAT_BLOCK, Response.Status.NOT_FOUND, ApiStatus.ENTITY_NOT_FOUND);
                shortlists.remove(found);
                return ok(null);
            }

            // Push side
            case "POST gcm/v1/register": {
                Account me = me(s);
                String token = str(json(text), "deviceToken");
                for (Account a : accounts.values()) {
                    if (Objects.equals(a.deviceToken, token)) a.deviceToken = null;
                }
                me.deviceToken = token;
                return ok(null);
            }
            case "POST gcm/v1/unregister":
                me(s).deviceToken = null;
                return ok(null);
            case "POST gcm/v1/chat":
                return chat(me(s), gson.fromJson(text, ChatDto.class), null);
            case "POST gcm/v1/chat/attach": {
                Account me = me(s);
                Map<String, byte[]> parts = multipart(s, body);
                return chat(me, gson.fromJson(new String(parts.get("msg"), UTF_8), ChatDto.class), parts.get("file"));
            }
            case "GET gcm/v1/chat/image/{}":
                require(chatImages.containsKey(arg), Response.Status.NOT_FOUND, ApiStatus.ENTITY_NOT_FOUND);
                return image(chatImages.get(arg));
            case "POST gcm/v1/chat/status": {
                Account me = me(s);
                ChatStatusDto in = gson.fromJson(text, ChatStatusDto.class);
                Account to = accounts.get(in.getToUserProfileId());
                require(to != null, Response.Status.NOT_FOUND, ApiStatus.ENTITY_NOT_FOUND);
                push(to, GcmMsgKey.gcmMessageType, GcmMessageType.CHAT_STATUS, GcmMsgKey.skipNotification, "true",
                        GcmMsgKey.fromUserProfileId, me.id(), GcmMsgKey.toUserProfileId, to.id(), GcmMsgKey.status, in.getStatus(),
                        GcmMsgKey.messageIds, gson.toJson(in.getMessageIds()),
                        GcmMsgKey.dateTime, (in.getDateTime() != null ? in.getDateTime() : new Date()).getTime());
                return ok(null);
            }

            // The rest
            case "GET captcha/v1/get":
                return ok(captcha());
            case "GET app/v1/android": {
                AppDto app = new AppDto();
                app.setLatestAppVersion(latestAppVersion);
                app.setAppStoreUrl(appStoreUrl);
                return ok(app);
            }
            case "POST app/v1/feedback":
                feedback.add(json(text));
                return ok(null);
            case "GET pref/v1/get": {
                Account me = me(s);
                if (me.pref == null) {
                    me.pref = new UserPreferenceDto();
                    me.pref.setIsEmailNewProposal(true);
                    me.pref.setIsEmailProposalStatus(true);
                }
                me.pref.setUserPreferenceId(me.id());
                me.pref.setUserProfileId(me.id());
                return ok(me.pref);
            }
            case "POST pref/v1/set": {
                Account me = me(s);
                me.pref = gson.fromJson(text, UserPreferenceDto.class);
                me.pref.setUserPreferenceId(me.id());
                me.pref.setUserProfileId(me.id());
                return ok(null);
            }
            case "GET location/v1/countries":
                return ok(rows("country", null));
            case "GET location/v1/states/{}":
                return ok(rows("state", arg));
            case "GET location/v1/cities/{}":
                return ok(rows("city", arg));
            default:
                throw new Refusal(Response.Status.NOT_FOUND, ApiStatus.ENTITY_NOT_FOUND);
        }
    }

    // ---- accounts and tokens

    private void checkCaptcha(String key, String value) {
        String code = key == null ? null : captchas.remove(key);
        require(code != null && code.equalsIgnoreCase(trim(value)), Response.Status.BAD_REQUEST, ApiStatus.CAPTCHA_VALIDATION_FAILED);
    }

    private void createAccount(UserProfileDto in) {
        String username = trim(in.getUsername());
        require(isEmail(username), Response.Status.BAD_REQUEST, ApiStatus.INVALID_EMAIL_ADDRESS);
        require(find(username) == null, Response.Status.CONFLICT, ApiStatus.USER_ALREADY_EXITS);
        Account a = new Account();
        a.p.setUserProfileId(++seq);
        a.p.setUsername(username);
        a.password = in.getPassword();
        edit(a, in);
        accounts.put(a.id(), a);
    }

    /** The fields the account editor sets. */
    private static void edit(Account a, UserProfileDto in) {
        a.p.setName(trim(in.getName()));
        a.p.setAge(in.getAge());
        a.p.setGender(in.getGender());
        a.p.setCountry(in.getCountry());
        a.p.setState(in.getState());
        a.p.setCity(in.getCity());
    }

    private Account find(String username) {
        for (Account a : accounts.values()) {
            if (a.p.getUsername().equalsIgnoreCase(trim(username))) return a;
        }
        return null;
    }

    private Account existing(String username) {
        Account a = find(username);
        require(a != null, Response.Status.NOT_FOUND, ApiStatus.ACCOUNT_DOES_NOT_EXITS);
        return a;
    }

    /** JWT: base64url (no padding) of header and claims {id, sub = email, iat}, HMAC-SHA256 signed. */
    private Response authorization(Account a) throws Exception {
        JsonObject claims = new JsonObject();
        claims.addProperty("id", String.valueOf(a.id()));
        claims.addProperty("sub", a.p.getUsername());
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64(claims.toString());
        AuthorizationDto auth = new AuthorizationDto();
        auth.setAccessToken(unsigned + "." + sign(unsigned));
        auth.setStatus(a.status);
        return ok(auth);
    }

    /** The account of the access token in the authorization header; it also counts as the user being online. */
    private Account me(IHTTPSession s) throws Exception {
        String token = s.getHeaders().get(ApiHeader.AUTHORIZATION);
        String[] part = token == null ? new String[0] : token.split("\\.");
        Account a = null;
        if (part.length == 3 && sign(part[0] + "." + part[1]).equals(part[2])) {
            a = accounts.get(Long.valueOf(str(json(new String(Base64.getUrlDecoder().decode(part[1]), UTF_8)), "id")));
        }
        require(a != null, Response.Status.UNAUTHORIZED, ApiStatus.INVALID_ACCESS_TOKEN);
        a.lastSeen = System.currentTimeMillis();
        return a;
    }

    private String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(UTF_8)));
    }

    /**
     * The Google sign-in stand-in's id token stands for the Google account: it is the account's e-mail,
     * or holds it, as plain text or inside a base64 (JWT-style) part.
     */
    static String emailOf(String idToken) {
        if (idToken == null) return null;
        StringBuilder text = new StringBuilder(idToken);
        for (String part : idToken.split("\\.")) {
            try {
                text.append(' ').append(new String(Base64.getMimeDecoder().decode(part.replace('-', '+').replace('_', '/')), UTF_8));
            } catch (IllegalArgumentException e) {
                // not base64
            }
        }
        Matcher m = EMAIL.matcher(text);
        return m.find() ? m.group() : null;
    }

    private JsonObject captcha() throws IOException {
        String code = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 5);
        BufferedImage img = new BufferedImage(180, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 180, 60);
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(180), random.nextInt(60), random.nextInt(180), random.nextInt(60));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(100), random.nextInt(100), random.nextInt(100)));
            g.drawString(String.valueOf(code.charAt(i)), 14 + i * 32, 42 + random.nextInt(9) - 4);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        String token = UUID.randomUUID().toString();
        captchas.put(token, code);
        lastCaptchaText = code;
        JsonObject captcha = new JsonObject();
        captcha.addProperty("token", token);
        captcha.addProperty("imageBase64", Base64.getEncoder().encodeToString(png.toByteArray()));
        return captcha;
    }

    private String randomCode(String alphabet, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return code.toString();
    }

    // ---- profiles

    /** Profile complete when name, age, gender and place (country, state, city) are set. */
    static boolean isComplete(UserProfileDto p) {
        return trim(p.getName()) != null && p.getAge() != null && p.getGender() != null
                && id(p.getCountry()) != null && id(p.getState()) != null && id(p.getCity()) != null;
    }

    /** The profile as sent: counts, chat enabled (a device token registered), photo URLs; others' e-mail left out. */
    private JsonObject view(Account a, boolean own) {
        JsonObject o = gson.toJsonTree(a.p).getAsJsonObject();
        if (!own) o.remove("username");
        o.add("createDate", gson.toJsonTree(a.created));
        long likes = 0;
        for (ShortlistDto sl : shortlists) {
            if (sl.getShortlistType() == ShortlistType.LIKE && sl.getUserProfileTo() == a.id()) likes++;
        }
        long spam = 0;
        for (JsonObject r : spamReports) {
            if (lng(r, "toUserProfileId") == a.id()) spam++;
        }
        o.addProperty("likeCount", likes);
        o.addProperty("spamCount", spam);
        o.addProperty("isChatEnabled", a.deviceToken != null);
        o.addProperty("isProfileComplete", isComplete(a.p));
        if (a.photoId != null) {
            JsonArray list = new JsonArray();
            list.add(photo(a.photoId));
            o.add("userPhotos", list);
            o.addProperty("profilePictureUrl", "/api/profile/v1/photo/" + a.photoId);
            o.addProperty("thumbnailUrl", "/api/profile/v1/thumb/" + a.photoId);
        }
        return o;
    }

    /** Photo URLs are relative to the base URL (ImageHelper prefixes Config.getBaseUrl()). */
    private static JsonObject photo(long photoId) {
        JsonObject o = new JsonObject();
        o.addProperty("userPhotoId", photoId);
        o.addProperty("url", "/api/profile/v1/photo/" + photoId);
        return o;
    }

    private void storePhoto(long photoId, byte[] bytes) throws IOException {
        photos.put(photoId, bytes);
        byte[] thumb = bytes;
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
        if (src != null && src.getWidth() > 200) {
            int height = Math.max(1, src.getHeight() * 200 / src.getWidth());
            BufferedImage small = new BufferedImage(200, height, BufferedImage.TYPE_INT_RGB);
            small.createGraphics().drawImage(src, 0, 0, 200, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            thumb = out.toByteArray();
        }
        thumbs.put(photoId, thumb);
    }

    /**
     * BY_COUNTRY/STATE/CITY: the signed-in user's place; BY_ONLINE: a request in the last ONLINE_MILLIS;
     * BY_ID: that profile; any type (null is the custom search) also filters on the fields set.
     */
    private List<Account> search(Account me, String text) {
        SearchDto q = gson.fromJson(text, SearchDto.class);
        JsonObject j = json(text);
        SearchDto.SearchType type = q.getSearchType();
        boolean online = type == SearchDto.SearchType.BY_ONLINE || "true".equals(str(j, "isOnlineUsersOnly"));
        Long byId = lng(j, "searchProfileId");
        long now = System.currentTimeMillis();
        List<Account> hits = new ArrayList<>();
        for (Account a : accounts.values()) {
            UserProfileDto p = a.p;
            if (a.status == UserProfileDto.Status.ACTIVE && isComplete(p)
                    && (type == SearchDto.SearchType.BY_ID ? p.getUserProfileId().equals(byId) : a != me)
                    && (q.getGender() == null || q.getGender() == p.getGender())
                    && (!online || now - a.lastSeen < ONLINE_MILLIS)
                    && (type != SearchDto.SearchType.BY_COUNTRY || same(me.p.getCountry(), p.getCountry()))
                    && (type != SearchDto.SearchType.BY_STATE || same(me.p.getState(), p.getState()))
                    && (type != SearchDto.SearchType.BY_CITY || same(me.p.getCity(), p.getCity()))
                    && (q.getAgeFrom() == null || p.getAge() >= q.getAgeFrom())
                    && (q.getAgeTo() == null || p.getAge() <= q.getAgeTo())
                    && in(q.getCountry(), p.getCountry()) && in(q.getState(), p.getState()) && in(q.getCity(), p.getCity())) {
                hits.add(a);
            }
        }
        Collections.reverse(hits);
        return hits;
    }

    private static Integer id(MasterDataDto d) {
        return d == null || d.getId() == null || d.getId() == MasterDataDto.EMPTY_ID ? null : d.getId();
    }

    private static boolean same(MasterDataDto mine, MasterDataDto theirs) {
        return id(mine) != null && id(mine).equals(id(theirs));
    }

    private static boolean in(List<Integer> ids, MasterDataDto d) {
        return ids == null || ids.isEmpty() || ids.contains(id(d));
    }

    /** Page n (api-page, from 1) of PAGE_SIZE profiles; past the end an empty list. */
    private Response page(IHTTPSession s, List<Account> hits) {
        String header = s.getHeaders().get(ApiHeader.API_PAGE);
        int from = (Math.max(1, header == null ? 1 : Integer.parseInt(header.trim())) - 1) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(hits.size(), from + PAGE_SIZE); i++) list.add(view(hits.get(i), false));
        return ok(list);
    }

    private ShortlistDto findShortlist(long from, Long to, ShortlistType type) {
        for (ShortlistDto sl : shortlists) {
            if (sl.getUserProfileFrom() == from && sl.getUserProfileTo().equals(to) && sl.getShortlistType() == type) return sl;
        }
        return null;
    }

    private JsonArray rows(String table, Long parentId) throws IOException {
        JsonArray list = new JsonArray();
        for (String line : Files.readAllLines(Paths.get(rawDir, table + ".txt"), UTF_8)) {
            String[] col = line.split("\t");
            if (col.length > 2 && (parentId == null || col[2].trim().equals(String.valueOf(parentId)))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.valueOf(col[0].trim()));
                o.addProperty("name", col[1]);
                list.add(o);
            }
        }
        return list;
    }

    // ---- chat and pushes

    /** Refused while the sender's profile is incomplete; else pushed to the recipient whatever CHAT_BLOCK holds (the app drops a blocked sender's messages); a picture is kept and sent as its URL. */
    private Response chat(Account me, ChatDto in, byte[] file) {
        require(isComplete(me.p), Response.Status.FORBIDDEN, ApiStatus.INCOMPLETE_PROFILE);
        Account to = accounts.get(in.getToUserProfileId());
        require(to != null, Response.Status.NOT_FOUND, ApiStatus.ENTITY_NOT_FOUND);
        require(to.status == UserProfileDto.Status.ACTIVE, Response.Status.FORBIDDEN, ApiStatus.INACTIVE_PROFILE);
        String message = in.getMessage();
        if (file != null) {
            long imageId = ++seq;
            chatImages.put(imageId, file);
            message = "/api/gcm/v1/chat/image/" + imageId;
        }
        Date sent = new Date();
        push(to, GcmMsgKey.gcmMessageType, GcmMessageType.CHAT_MESSAGE, GcmMsgKey.chatMessageType, in.getChatMessageType(),
                GcmMsgKey.fromUserProfileId, me.id(), GcmMsgKey.toUserProfileId, to.id(),
                GcmMsgKey.messageUUID, in.getMessageUUID(), GcmMsgKey.message, message, GcmMsgKey.sentTime, sent.getTime());
        JsonObject response = new JsonObject();
        response.add("sentTime", gson.toJsonTree(sent));
        return ok(response);
    }

    /** Records a data map (key, value, ...; null values left out) for the account's device token, if any. */
    private void push(Account to, Object... keyValues) {
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) data.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        if (to.deviceToken != null) pushes.computeIfAbsent(to.deviceToken, k -> new ArrayList<>()).add(data);
    }

    // ---- HTTP helpers

    /** Multipart parts by name (NanoHTTPD parses no PUT bodies, so both methods go through this). */
    private static Map<String, byte[]> multipart(IHTTPSession s, byte[] body) {
        String type = s.getHeaders().get("content-type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (m.find()) parts.put(m.group(1), part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1));
        }
        return parts;
    }

    private Response ok(Object body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body == null ? "" : gson.toJson(body));
    }

    private static Response image(byte[] bytes) throws IOException {
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        return newFixedLengthResponse(Response.Status.OK, type == null ? "application/octet-stream" : type, new ByteArrayInputStream(bytes), bytes.length);
    }

    private static Response refusal(Response.Status http, ApiStatus status, String exception) {
        Response r = newFixedLengthResponse(http, "application/json", "");
        r.addHeader(ApiHeader.API_STATUS_CODE, status.code());
        r.addHeader(ApiHeader.API_STATUS_MESSAGE, status.description());
        if (exception != null) r.addHeader(ApiHeader.API_STATUS_EXCEPTION, exception.replaceAll("[\\r\\n]", " "));
        return r;
    }

    private static void require(boolean condition, Response.Status http, ApiStatus status) {
        if (!condition) throw new Refusal(http, status);
    }

    private static JsonObject json(String text) {
        JsonElement e = new JsonParser().parse(text.isEmpty() ? "{}" : text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Long lng(JsonObject j, String key) {
        String v = str(j, key);
        return v == null ? null : Long.valueOf(v);
    }

    private static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    private static String trim(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(UTF_8));
    }
}
