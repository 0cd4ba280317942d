/*
 * Moves a player from another phone to this one through the title's transfer screen. OtherPhone
 * registers a player directly against the harness server, then asks c/user/token for a transfer
 * password over the encrypted API. The test types the code and a wrong password: that must bring
 * the screen's own error and leave the local code unchanged. Then it types the right password:
 * that must place the other code on this device, make the server answer the other phone with 404,
 * and let the title log in as that player. OtherPhone replaces its session id and key after each
 * encrypted call, so its calls must follow one another.
 */
package com.quatera.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quatera.school.component.AbstractButton;
import com.quatera.school.component.dialog.MessageDialog;
import com.quatera.school.component.dialog.NetworkErrorDialog;
import com.quatera.school.entity.CoreData;
import com.quatera.school.entity.GameData;
import com.quatera.school.entity.SessionData;
import com.quatera.school.entity.UserData;
import com.quatera.school.framework.SceneObject;
import com.quatera.school.framework.TileUtil;
import com.quatera.school.logic.CryptoUtil;
import com.quatera.school.logic.UserDataManager;
import com.quatera.school.logic.ZlibUtils;
import com.quatera.school.scene.title.TitleScene;
import com.quatera.school.scene.transfer.input.TransferCodeInputScene;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Taking over a player from another phone on the title's transfer screen: a wrong password shows
 * the transfer error, the right one moves the player to this phone, which then logs in as it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferCodeInputTest {
    /**
     * Serializes both the plain and the encrypted request bodies, and parses the responses.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final GameHarness game = new GameHarness();

    @After
    public void stop() throws Exception {
        game.stopAll();
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheRightOneTakesOverThePlayer() throws Exception {
        game.start();
        final TitleScene title = game.awaitTop(TitleScene.class, 60);
        // Registers the other player and opens its session before the transfer screen is used.
        final OtherPhone other = new OtherPhone(game);
        // The token the server issues is the transfer password typed below.
        final String password = other.call("c/user/token", other.codeAndUuid()).path("token").asText();

        game.tapWhenReachable(GameHarness.field(title, "changeDeviceButton"));
        final TransferCodeInputScene input = game.awaitTop(TransferCodeInputScene.class, 5);
        // A nine-digit password sure to differ from the real one: 123456789, unless that is the
        // real one.
        final String wrong = password.equals("123456789") ? "987654321" : "123456789";
        enter(input, other.code, wrong);
        // Whatever replaces the input scene on top is taken as the error.
        final SceneObject error = game.await("the transfer error", 20, () -> game.top() != input ? game.top() : null);
        // It must be a message and not a network error, so the refusal came from the server's
        // answer.
        assertTrue(error instanceof MessageDialog && !(error instanceof NetworkErrorDialog));
        // The nested-class name prefix ties the dialog to TransferCodeInputScene.
        assertTrue(error.getClass().getName().startsWith(TransferCodeInputScene.class.getName() + "$"));
        assertNotEquals(other.code, game.rootStage().gameData.localSaveData.code);
        game.tapWhenReachable(((MessageDialog) error).okButton);
        game.await("the transfer screen again", 5, () -> game.top() == input);
        // OK disabled shows the typed code and password were cleared, since enter only taps OK
        // once it is enabled.
        assertFalse("the codes are cleared", ((AbstractButton) GameHarness.field(input, "okButton")).isEnabled());

        enter(input, other.code, password);
        game.await("the transfer done", 20, () -> game.top() instanceof MessageDialog ? game.top() : null);
        assertEquals(other.code, game.rootStage().gameData.localSaveData.code);
        // Only the player code moves: this device keeps its own uuid.
        assertNotEquals(other.uuid, game.rootStage().gameData.localSaveData.uuid);
        // The other phone's old code and uuid now get 404 from the token endpoint.
        assertEquals("the other phone is turned away", 404, other.status("c/user/token", other.codeAndUuid()));
        game.tapWhenReachable(((MessageDialog) game.top()).okButton);
        game.awaitTop(TitleScene.class, 5);

        game.tapWhenReachable(GameHarness.field(title, "touchArea"));
        game.await("the login as the player taken over", 30, () -> {
            final CoreData coreData = game.rootStage().gameData.coreData;
            // Asserting inside the poll fails at once on a network error rather than waiting out
            // the 30 s.
            assertFalse(game.top() instanceof NetworkErrorDialog);
            // The login is done when coreData is loaded and holds the taken-over code.
            return coreData != null && other.code.equals(coreData.code);
        });
    }

    /** Types the player code and the password into the Android prompts and presses OK. */
    private void enter(TransferCodeInputScene input, String code, String password) {
        // Each input button opens a platform text prompt, answered right after the tap.
        game.tapWhenReachable(GameHarness.field(input, "inputCodeBtn"));
        answerPrompt(game, code);
        game.tapWhenReachable(GameHarness.field(input, "inputTransferCodeBtn"));
        answerPrompt(game, password);
        final AbstractButton ok = GameHarness.field(input, "okButton");
        // Waits until OK is enabled, which follows once both values are in.
        game.await("OK enabled", 5, ok::isEnabled);
        game.tapWhenReachable(ok);
    }

    /** The text prompt libGDX opens (an AlertDialog with an EditText): types the text, presses OK. */
    static void answerPrompt(GameHarness game, String text) {
        // getLatestAlertDialog is the most recently created AlertDialog, and isShowing skips one
        // already dismissed.
        final AlertDialog prompt = game.await("the text prompt", 5, () -> {
            final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        // The text field is found by walking the dialog's decor view.
        findEditText(prompt.getWindow().getDecorView()).setText(text);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three frames run after the click before the caller goes on, giving the game frames in
        // which to take the text.
        for (int i = 0; i < 3; i++) {
            game.frame();
        }
    }

    /**
     * Depth-first search of the view tree. It returns the first EditText met, or null if there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The phone the player leaves: registers with the data a new game starts with and calls the
     * server as the game's own client does (zlib JSON, then AES-CFB under the session's key).
     */
    private static final class OtherPhone {
        /**
         * The server's base URL, to which each path is appended after a slash.
         */
        private final String base;
        final String code;
        final String uuid;
        /**
         * Null until the session opens, so begin and session requests go without the sessionId
         * header. After that, every encrypted call replaces it with the one in the response.
         */
        private String sessionId;
        /**
         * The AES key for the next encrypted call, replaced from every encrypted response.
         */
        private byte[] key;

        OtherPhone(GameHarness game) throws Exception {
            base = game.server.baseUrl();
            // A fresh GameData filled as a new game's would be, by initUserData and
            // initTileWithMapData.
            final GameData data = new GameData(new CoreData(), new UserData(), null, new SessionData(), null);
            UserDataManager.initUserData(data);
            TileUtil.initTileWithMapData(data);
            // save_version takes this app's version, so the other phone registers as the same
            // client version.
            data.userData.save_version = game.rootStage().environment.getAppVersion();
            final ObjectNode begin = MAPPER.createObjectNode();
            begin.put("os", 1);
            // Jackson stores the deflated bytes as a binary node, written into the JSON as base64.
            begin.put("userdata", ZlibUtils.deflate(MAPPER.writeValueAsBytes(data.userData)));
            begin.put("tiles", ZlibUtils.deflate(game.rootStage().saveDataManager.tileDataToJson(data.tiles).getBytes("UTF-8")));
            begin.put("clientVersion", data.userData.save_version);
            // plain sends without encryption, since no key exists yet. The response gives the new
            // player's code and uuid.
            final JsonNode player = plain("x/user/begin", begin);
            code = player.path("code").asText();
            uuid = player.path("uuid").asText();
            // Opening a session by code returns the session id and a base64 key for the first
            // encrypted call.
            final JsonNode session = plain("x/user/session", MAPPER.createObjectNode().put("code", code));
            sessionId = session.path("sessionId").asText();
            key = Base64.getDecoder().decode(session.path("cryptoKey").asText());
        }

        /**
         * The body that identifies the player to the token endpoint.
         */
        ObjectNode codeAndUuid() {
            return MAPPER.createObjectNode().put("code", code).put("uuid", uuid);
        }

        JsonNode call(String path, JsonNode body) throws Exception {
            // Request pipeline: JSON bytes, zlib deflate, then AES-CFB without padding under the
            // current key. The response is undone in reverse order.
            final HttpURLConnection c = send(path, CryptoUtil.encryptByAesCfbNoPadding(ZlibUtils.deflate(MAPPER.writeValueAsBytes(body)), key));
            // The path is the assertion message, so a failure names the endpoint.
            assertEquals(path, 200, c.getResponseCode());
            final JsonNode res = MAPPER.readTree(ZlibUtils.inflate(CryptoUtil.decryptByAesCfbNoPadding(read(c.getInputStream()), key)));
            // Each response carries the session id and key for the next call. Keeping them here is
            // what lets calls follow one another.
            sessionId = res.path("sessionId").asText();
            key = Base64.getDecoder().decode(res.path("cryptoKey").asText());
            return res;
        }

        int status(String path, JsonNode body) throws Exception {
            // Only the status is read, so no body is decrypted and sessionId and key stay
            // unchanged. This suits answers such as 404.
            return send(path, CryptoUtil.encryptByAesCfbNoPadding(ZlibUtils.deflate(MAPPER.writeValueAsBytes(body)), key)).getResponseCode();
        }

        private JsonNode plain(String path, JsonNode body) throws Exception {
            // Like call, but without the AES layer: deflated JSON out, inflated JSON back.
            final HttpURLConnection c = send(path, ZlibUtils.deflate(MAPPER.writeValueAsBytes(body)));
            assertEquals(path, 200, c.getResponseCode());
            return MAPPER.readTree(ZlibUtils.inflate(read(c.getInputStream())));
        }

        private HttpURLConnection send(String path, byte[] body) throws IOException {
            // Each request gets a new connection to base plus the path.
            final HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/moo");
            if (sessionId != null) {
                // The session header carries the id from the last encrypted response.
                c.setRequestProperty("sessionId", sessionId);
            }
            // Closing the stream ends the body. The caller's getResponseCode then reads the
            // answer.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            return c;
        }

        private static byte[] read(InputStream in) throws IOException {
            // try-with-resources closes the stream once readAllBytes has drained it.
            try (InputStream i = in) {
                return i.readAllBytes();
            }
        }
    }
}
