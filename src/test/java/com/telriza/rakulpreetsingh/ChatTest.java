/*
 * Exercises the fans' chat end to end. Extra Socket.IO clients made by client() join the same room
 * as other devices. The app's own connection is taken from the SocketIO service by binding it.
 * Helpers walk fragment and view trees to find chat pages and message rows. Listener counts on the
 * app's socket show whether pages removed what they registered. Every client opened here is closed
 * after its test, so the server sees it leave.
 */
package com.telriza.rakulpreetsingh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telriza.rakulpreetsingh.chat.ChatItemModel;
import com.telriza.rakulpreetsingh.chat.ChatPageFragment;
import com.telriza.rakulpreetsingh.chat.ChatPageFragmentUSers;
import com.telriza.rakulpreetsingh.chat.ChatRegister;
import com.telriza.rakulpreetsingh.chat.ChatTabAdapter;
import com.telriza.rakulpreetsingh.chat.ChatTabModel;
import com.telriza.rakulpreetsingh.services.SocketIO;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The fans' chat (app/chat/, app/services/SocketIO) against the stand-in chat server. */
public class ChatTest extends AppTest {
    /** Unique per run: the chat server keeps names and messages of every run. */
    private final String sfx = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    /**
     * Every socket made by client(), kept so that closeClients can shut each one after the test.
     */
    private final List<Socket> clients = new ArrayList<>();

    @After
    public void closeClients() {
        for (Socket client : clients) {
            client.close();
        }
    }

    /** Another device in the chat room, connected; registered as the name unless it is null. */
    private Socket client(String appid, String name) throws Exception {
        IO.Options opts = new IO.Options();
        // forceNew gives each client its own connection rather than a shared one for the same URL,
        // so each acts as a separate device.
        opts.forceNew = true;
        opts.query = "appid=" + appid + "&room=1315";
        Socket socket = IO.socket("http://chat.example:3001", opts);
        // Kept before connecting, so a failed connect assertion below still leaves the socket to
        // be closed.
        clients.add(socket);
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens on the connect event, and the wait below fails the test after ten
        // seconds.
        socket.on(Socket.EVENT_CONNECT, args -> done.countDown());
        socket.connect();
        assertTrue("connected", done.await(10, TimeUnit.SECONDS));
        if (name != null) {
            CountDownLatch registered = new CountDownLatch(1);
            // Waits for the server's acknowledgement callback, so the name is registered before
            // the test goes on.
            socket.emit("register", name, (io.socket.client.Ack) args -> registered.countDown());
            assertTrue("registered", registered.await(10, TimeUnit.SECONDS));
        }
        return socket;
    }

    /** This device registered on the chat server, as an earlier run of the app would have left it. */
    private void registerDevice(String name) throws Exception {
        // Using this device's ANDROID_ID as the appid lets the app's device count as registered
        // under the name.
        client(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), name);
    }

    private static void say(Socket client, String text) throws Exception {
        // Each message carries its text and the send time in milliseconds, the two fields an ack
        // is matched by in theAckFindsTheMessageSentByTextAndTime.
        client.emit("add_message", new JSONObject().put("text", text).put("time", System.currentTimeMillis()));
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        T found = fragment(activity.getFragmentManager(), type);
        // Throws instead of returning null, so a missing page fails the test with its type's name.
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found;
    }

    /** A fragment of the type with a view, in the manager or in one of its fragments' children. */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // A fragment of the type counts only once its view exists; otherwise its child manager
            // is searched, which finds pages hosted inside a tab.
            T found = type.isInstance(fragment) && fragment.getView() != null
                    ? type.cast(fragment) : fragment(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private TextView textIn(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Children are searched in order and the first match wins, unlike Host.find, which keeps
        // the last one.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textIn(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app's chat connection, as the chat screens get it: bound from the SocketIO service. */
    private Socket appSocket() {
        // An array holds the result because the anonymous callback can only write through an
        // effectively final local.
        Socket[] socket = new Socket[1];
        activity.bindService(new Intent(activity, SocketIO.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                socket[0] = ((SocketIO.LocalBinder) binder).getService().getConnection();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs on the main looper, which host.until idles, so this wait is
        // what lets it arrive; it fails after a second.
        assertTrue(host.until(() -> socket[0] != null, 1000));
        return socket[0];
    }

    @Test
    public void toastsTheConnectionState() {
        tap("Fans Chat", "Register");
        // Connected since the app started; now the connection drops and comes back.
        Socket socket = appSocket();
        // Dropping the app's own connection should make the app toast; until polls the latest
        // toast while idling the looper.
        socket.disconnect();
        assertTrue(host.until(() -> "Chat Server Disconnected".equals(ShadowToast.getTextOfLatestToast()), 5000));
        socket.connect();
        assertTrue(host.until(() -> "Chat Server Connected".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void aNewDeviceSeesTheRegisterButtonARegisteredOneTheChatTabs() throws Exception {
        tap("Fans Chat", "Register");
        // Without a registration, only Register shows and there are no chat tabs.
        assertFalse(texts().contains("Chat"));
        // Goes back home, so the next tap reopens the chat and checks the new registration.
        Host.back(activity);
        registerDevice("r" + sfx);
        tap("Fans Chat", "Users");
        assertTrue(texts().contains("Chat"));
        assertFalse(texts().contains("Register"));
    }

    @Test
    public void registersAnAvailableNameThenContinuesToTheChat() {
        // Listener count before any chat screen opens, compared at the end to show that each
        // registration check removed its listener.
        int listening = appSocket().listeners("check_registered_default").size();
        tap("Fans Chat", "Register");
        // Opens the ChatRegister form; its transaction runs while until idles the looper.
        Host.tap(activity, "Register");
        assertTrue(host.until(() -> top() instanceof ChatRegister && top().getView() != null, 5000));
        View form = top().getView();
        View button = form.findViewById(R.id.register_button);
        ((EditText) form.findViewById(R.id.register_name)).setText("n" + sfx);
        shows("Name Available");
        assertTrue(button.isEnabled());
        // performClick returns true only when a click listener ran.
        assertTrue(button.performClick());
        shows("Registered!");
        tap("Continue", "Users");
        assertTrue(texts().contains("Chat"));
        shows("n" + sfx);
        // each registration check handled its one reply: none is left to open the chat again
        assertEquals(listening, appSocket().listeners("check_registered_default").size());
    }

    @Test
    public void chatShowsTheHistorySendsWithATickOnTheAckAndShowsOthersMessages() throws Exception {
        registerDevice("m" + sfx);
        Socket other = client("o" + sfx, "o" + sfx);
        say(other, "before " + sfx);
        // The message was said before the chat opened, so waiting for its text proves the history
        // loaded.
        tap("Fans Chat", "before " + sfx);

        View page = fragment(ChatPageFragment.class).getView();
        ((EditText) page.findViewById(R.id.message_input)).setText("mine " + sfx);
        assertTrue(Host.tap(activity, "Send"));
        // A zero timeout means one poll, so the message must show as soon as Send is handled,
        // before any server reply.
        assertTrue("shown at once", host.until(() -> texts().contains("mine " + sfx), 0));
        // The tick lives in the same row as the text, so it is looked up from the text view's
        // parent.
        assertTrue("tick", host.until(() -> ((View) textIn(page, "mine " + sfx).getParent())
                .findViewById(R.id.tick).isShown(), 5000));

        say(other, "after " + sfx);
        shows("after " + sfx);
        TextView after = textIn(page, "after " + sfx);
        assertEquals("o" + sfx, ((TextView) ((View) after.getParent()).findViewById(R.id.name)).getText().toString());

        // the history changes the list on the main thread only, where the adapter reads it
        RecyclerView list = page.findViewById(R.id.list_view);
        // init() fetches the history again. Half a second without running the looper must leave
        // the count unchanged; the later until lets the posted update land.
        int shown = list.getAdapter().getItemCount();
        fragment(ChatPageFragment.class).init();
        Thread.sleep(500);
        assertEquals(shown, list.getAdapter().getItemCount());
        assertTrue(host.until(() -> list.getAdapter().getItemCount() > shown, 5000));

        // a row of mine bound to the acknowledged message, then to its unacknowledged copy from
        // the history, shows the tick only for the first
        RecyclerView.Adapter bubbles = list.getAdapter();
        // One holder is bound to two positions in turn, to check that binding resets the tick
        // rather than keeping the earlier one.
        RecyclerView.ViewHolder mine = bubbles.createViewHolder(list, 1);
        // Before the refetch, the list ended with the own message and then the other client's
        // reply, so shown - 2 is the acknowledged message.
        bubbles.bindViewHolder(mine, shown - 2);
        assertEquals(View.VISIBLE, mine.itemView.findViewById(R.id.tick).getVisibility());
        // After the history reloads, its copy of the same message sits at the same offset from the
        // new end.
        bubbles.bindViewHolder(mine, bubbles.getItemCount() - 2);
        assertEquals("mine " + sfx, ((TextView) mine.itemView.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, mine.itemView.findViewById(R.id.tick).getVisibility());
    }

    private List<String> users() {
        List<String> users = new ArrayList<>();
        ViewGroup list = (ViewGroup) fragment(ChatPageFragmentUSers.class).getView();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i)).getText().toString();
            // Only names ending in this run's suffix are kept, so users left by earlier runs are
            // ignored.
            if (name.endsWith(sfx)) {
                users.add(name);
            }
        }
        return users;
    }

    @Test
    public void usersAreListedByNameAndFollowJoinsAndExits() throws Exception {
        registerDevice("um" + sfx);
        client("uc" + sfx, "uc" + sfx);
        Socket b = client("ub" + sfx, "ub" + sfx);
        tap("Fans Chat", "Users");
        assertTrue(users().toString(), host.until(() -> users().size() == 3, 5000));
        // Expected sorted by name, although the devices joined as um, then uc, then ub.
        assertEquals(Arrays.asList("ub" + sfx, "uc" + sfx, "um" + sfx), users());

        // a join changes the list on the main thread only, where the adapter reads it
        RecyclerView.Adapter<?> shown = ((RecyclerView) fragment(ChatPageFragmentUSers.class).getView()).getAdapter();
        int before = shown.getItemCount();
        // Without a looper run, the adapter count must stay the same during the sleep, as with the
        // history above.
        client("ua" + sfx, "ua" + sfx);
        Thread.sleep(500);
        assertEquals(before, shown.getItemCount());
        assertTrue(users().toString(), host.until(() -> users().size() == 4, 5000));
        assertEquals(Arrays.asList("ua" + sfx, "ub" + sfx, "uc" + sfx, "um" + sfx), users());

        // Closing a client is an exit: ub drops out and the rest keep their order.
        b.close();
        assertTrue(users().toString(), host.until(() -> users().size() == 3, 5000));
        assertEquals(Arrays.asList("ua" + sfx, "uc" + sfx, "um" + sfx), users());
    }

    @Test
    public void aNameIsCheckedAsTypedAndOnlyAnAvailableOneEnablesRegister() throws Exception {
        client("t" + sfx, "t" + sfx);
        tap("Fans Chat", "Register");
        Host.tap(activity, "Register");
        assertTrue(host.until(() -> top() instanceof ChatRegister && top().getView() != null, 5000));
        View form = top().getView();
        EditText name = form.findViewById(R.id.register_name);
        // Three characters, e.g. "AB_", the shortest length the cases accept: "ab" has two and is
        // refused. fifteen is 3 + 8 + 4 characters, the longest accepted, and one more is refused.
        String three = sfx.substring(0, 2).toUpperCase() + "_"; // no test registers a name this short
        String fifteen = "A_9" + sfx + "abcd";
        String[][] cases = {
                {three, "Name Available"},
                {"ab", "Name Unavailable"},
                {fifteen, "Name Available"},
                {fifteen + "e", "Name Unavailable"},
                {"ab.c", "Only Letters, Numbers, Underscore are allowed..!"},
                {"t" + sfx, "Name Taken"},
        };
        // For each case, waits for its status text, then checks that only "Name Available" enables
        // the button and shows the tick.
        for (String[] c : cases) {
            name.setText(c[0]);
            TextView status = form.findViewById(R.id.status_message);
            assertTrue(c[0] + ": " + status.getText(), host.until(() -> c[1].contentEquals(status.getText()), 5000));
            boolean available = c[1].equals("Name Available");
            assertEquals(c[0], available, form.findViewById(R.id.register_button).isEnabled());
            assertEquals(c[0], available, form.findViewById(R.id.tick).isShown());
        }
    }

    @Test
    public void leavingAChatScreenBeforeTheServiceConnectsGoesBack() {
        Host.tap(activity, "Fans Chat");
        // Runs the transaction without idling the looper, so back is pressed before the service
        // can connect.
        activity.getFragmentManager().executePendingTransactions();
        Host.back(activity);
        shows("Feedback");

        tap("Fans Chat", "Register");
        Host.tap(activity, "Register");
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(top() instanceof ChatRegister);
        Host.back(activity);
        shows("Register");
        assertFalse(top() instanceof ChatRegister);
    }

    @Test
    public void closingTheChatEndsItsPagesAndTheirSocketListeners() throws Exception {
        registerDevice("c" + sfx);
        Socket socket = appSocket();
        // Counts before any chat page exists; closing the chat must bring each event back to
        // these.
        List<Integer> before = listening(socket);
        tap("Fans Chat", "Users");
        Host.back(activity);
        shows("Feedback");
        // Searches from the activity's manager through child managers, so a page left attached
        // anywhere would be found.
        assertNull(fragment(activity.getFragmentManager(), ChatPageFragment.class));
        assertNull(fragment(activity.getFragmentManager(), ChatPageFragmentUSers.class));
        assertEquals(before, listening(socket));
    }

    private static List<Integer> listening(Socket socket) {
        List<Integer> counts = new ArrayList<>();
        // Counts are kept in a fixed event order, so the two lists compare position by position.
        for (String event : new String[]{"incoming_message", "ack_add_message", "user_join", "user_exit", "check_registered_default"}) {
            counts.add(socket.listeners(event).size());
        }
        return counts;
    }

    @Test
    public void aTabPageIsFoundByItsPositionWhateverOrderItIsMadeIn() {
        ChatTabModel chat = new ChatTabModel();
        chat.setName("Chat");
        ChatTabModel users = new ChatTabModel();
        users.setName("Users");
        ChatTabAdapter tabs = new ChatTabAdapter(activity.getFragmentManager(), Arrays.asList(chat, users));
        // Page 1 is made before page 0, so getCurrentFragment must find pages by position, not by
        // the order they were made in.
        Fragment second = tabs.getItem(1);
        Fragment first = tabs.getItem(0);
        assertSame(first, tabs.getCurrentFragment(0));
        assertSame(second, tabs.getCurrentFragment(1));
    }

    @Test
    public void theAckFindsTheMessageSentByTextAndTime() {
        ChatItemModel sent = new ChatItemModel();
        sent.setText("hi");
        sent.setType("me");
        sent.setTime(1700000000123L);
        ChatItemModel ack = new com.google.gson.Gson().fromJson(
                "{\"text\":\"hi\",\"time\":1700000000123,\"name\":\"x\",\"type\":\"me\"}", ChatItemModel.class);
        // The ack has a name and the sent message has none, yet they are equal, so the name plays
        // no part; time and text each break equality below.
        assertEquals(sent, ack);
        assertEquals(sent.hashCode(), ack.hashCode());
        ack.setTime(1700000000124L);
        assertNotEquals(sent, ack);
        ack.setTime(1700000000123L);
        ack.setText("hi!");
        assertNotEquals(sent, ack);
    }
}
