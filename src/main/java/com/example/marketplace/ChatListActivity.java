/*
 * Shows the signed-in user's chat inbox as a searchable, filterable, sorted list, and opens a
 * conversation when a row is tapped. A live Realtime Database listener on the user's inbox
 * rebuilds fullChatList on every change. For each entry it then starts lookups for the other
 * user's name and profile image (Firestore, customers then staff) and for the newest message in
 * the chat. Each lookup writes into the same ChatInbox object and then calls applyFilters again.
 * applyFilters copies the matching, sorted items into displayList, the list the adapter shows, so
 * the rows update as each lookup finishes.
 */
package com.example.marketplace;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to the adapter as the click listener, so a row tap comes back to onChatClick.
 */
public class ChatListActivity extends AppCompatActivity implements ChatListAdapter.OnChatClickListener {

    private ImageView     btnBack;
    private FrameLayout   btnFilter;
    EditText      etSearch;
    private RecyclerView  rvChats;
    private TextView      tvEmpty;

    private ChatListAdapter         chatListAdapter;
    private List<ChatInbox>         fullChatList;    // all fetched — used as master list
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<ChatInbox>         displayList;     // what adapter shows — result of search/filter

    private DatabaseReference inboxRef;
    /**
     * Kept in a field so onDestroy can detach exactly this listener from inboxRef.
     */
    private ValueEventListener inboxListener;
    private String currentUserId;

    // Role of the current logged-in user — true when the user themselves is a dispatcher.
    // Used to hide role labels in the list.
    private boolean isCurrentUserDispatcher = false;

    // Filter state
    private String filterReadStatus   = "All";    // All / Read / Unread
    private String filterAlphabetical = "A-Z";    // A-Z / Z-A
    private String filterSortTime     = "Newest"; // Newest / Oldest

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        // The uid keys both the inbox path and the role lookup, so a user must be signed in before
        // this activity starts.
        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Each child under userInbox/<uid> is one conversation summary, parsed into a ChatInbox in
        // listenForInbox.
        inboxRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("userInbox")
                .child(currentUserId);

        // Detect the current user's role so the adapter can hide role labels
        detectCurrentUserRole();

        // The order matters: views must exist before the RecyclerView is set up, and the adapter
        // and tvEmpty must exist before the inbox listener's first callback reaches applyFilters.
        initViews();
        setupRecyclerView();
        setupSearch();
        setupFilter();
        listenForInbox();
    }

    private void initViews() {
        rvChats     = findViewById(R.id.rvChats);
        etSearch    = findViewById(R.id.etSearch);
        btnFilter   = findViewById(R.id.btnFilter);
        btnBack     = findViewById(R.id.btnBack);
        tvEmpty     = findViewById(R.id.tvEmpty);

        btnBack.setOnClickListener(view -> {
            finish();
        });
    }

    private void setupRecyclerView() {
        fullChatList = new ArrayList<>();
        displayList  = new ArrayList<>();
        chatListAdapter = new ChatListAdapter(displayList, this);
        // Usually still false here; onRoleSnapshotLoaded or onRoleCheckFailed sends the real value
        // once the Firestore lookup finishes.
        chatListAdapter.setCurrentUserDispatcher(isCurrentUserDispatcher); // will update after role detected
        rvChats.setLayoutManager(new LinearLayoutManager(this));
        rvChats.setAdapter(chatListAdapter);
    }

    // ── Detect if the logged-in user is a dispatcher (not found in "customers" collection).
    //    If they are, the adapter hides role labels.
    private void detectCurrentUserRole() {
        // A user counts as a dispatcher when they have no document in customers; the answer only
        // controls whether the adapter shows role labels.
        com.google.firebase.firestore.FirebaseFirestore.getInstance()
                .collection("customers")
                .document(currentUserId)
                .get()
                .addOnSuccessListener(this::onRoleSnapshotLoaded)
                .addOnFailureListener(this::onRoleCheckFailed);
    }

    void onRoleCheckFailed(Exception e) {
        // A failed lookup is treated as the dispatcher case, so role labels are hidden.
        isCurrentUserDispatcher = true; // assume dispatcher if lookup fails
        if (chatListAdapter != null) {
            chatListAdapter.setCurrentUserDispatcher(true);
        }
    }

    void onRoleSnapshotLoaded(com.google.firebase.firestore.DocumentSnapshot doc) {
        // If found in customers → not a dispatcher
        // If not found in customers → dispatcher
        isCurrentUserDispatcher = !doc.exists();
        // The null check covers a callback that arrives when the adapter has not been created.
        if (chatListAdapter != null) {
            chatListAdapter.setCurrentUserDispatcher(isCurrentUserDispatcher);
        }
    }

    private void listenForInbox() {
        inboxListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Every snapshot holds the whole inbox, so the master list is rebuilt from scratch
                // instead of merged.
                fullChatList.clear();

                for (DataSnapshot child : snapshot.getChildren()) {
                    String chatId        = child.child("chatId").getValue(String.class);
                    String otherId       = child.child("otherUserId").getValue(String.class);
                    String lastMessage   = child.child("lastMessage").getValue(String.class);
                    String role          = child.child("otherUserRole").getValue(String.class);
                    String stallName     = child.child("stallName").getValue(String.class);
                    String senderId      = child.child("lastMessageSenderId").getValue(String.class);

                    // Entries without a chat id or other user id are dropped; every other missing
                    // field gets a default below.
                    if (chatId == null || otherId == null) continue;

                    ChatInbox item = new ChatInbox();
                    item.setChatId(chatId);
                    item.setOtherUserId(otherId);
                    item.setLastMessage(lastMessage != null ? lastMessage : "");
                    item.setOtherUserRole(role != null ? role : "");
                    // Set stallName directly — no Firestore fetch needed
                    item.setStallName(stallName != null ? stallName : "");
                    item.setLastMessageSenderId(senderId);

                    Long timestamp = child.child("lastTimestamp").getValue(Long.class);
                    // A missing timestamp becomes 0, which puts the entry last under Newest and
                    // first under Oldest.
                    item.setLastTimestamp(timestamp != null ? timestamp : 0);

                    Integer unread = child.child("unreadCount").getValue(Integer.class);
                    item.setUnreadCount(unread != null ? unread : 0);

                    fullChatList.add(item);

                    // Fetch other user's name from Firestore
                    fetchUserName(item);

                    // The name and message lookups are asynchronous and change this item after it
                    // is already in fullChatList; each one calls applyFilters when it finishes.
                    fetchRealLastMessage(item);
                }

                // Shows the list right away with the current search text; names are still null at
                // this point, so the adapter shows "..." for them.
                applyFilters(etSearch.getText().toString().trim());
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(ChatListActivity.this,
                        "Failed to load conversations", Toast.LENGTH_SHORT).show();
            }
        };

        // addValueEventListener sends the current data once and then again on every change, until
        // onDestroy removes it.
        inboxRef.addValueEventListener(inboxListener);
    }

    private void fetchUserName(ChatInbox item) {
        if (item.getOtherUserId() == null) return;

        // A failed read or a missing customers document both lead to the staff lookup.
        FirebaseFirestore.getInstance()
                .collection("customers")
                .document(item.getOtherUserId())
                .get()
                .addOnSuccessListener(doc ->
                        onUserNameFetched(item, doc))
                .addOnFailureListener(e -> fetchDispatcherName(item));
    }

    private void fetchDispatcherName(ChatInbox item) {
        if (item.getOtherUserId() == null) return;

        // Staff lookups have no failure handler, so if one fails the item keeps a null name.
        FirebaseFirestore.getInstance()
                .collection("staff")
                .document(item.getOtherUserId())
                .get()
                .addOnSuccessListener(doc ->
                        onDispatcherNameFetched(item, doc));
    }

    void onUserNameFetched(ChatInbox item, com.google.firebase.firestore.DocumentSnapshot doc) {
        if (doc.exists()) {
            String fn    = doc.getString("firstName");
            String ln    = doc.getString("lastName");
            // Example: firstName "Ana" with lastName missing gives "Ana " trimmed to "Ana"; both
            // missing gives " ", which trims to empty and becomes "Unknown".
            String full  = ((fn == null ? "" : fn) + " " + (ln == null ? "" : ln)).trim();
            item.setOtherUserName(full.isEmpty() ? "Unknown" : full);

            String imageBase64 = doc.getString("profileImage");
            // An absent or empty image leaves any earlier image on the item unchanged.
            if (imageBase64 != null && !imageBase64.isEmpty()) {
                item.setProfileImage(imageBase64);
            }
            // Refilters and resorts, because the search and the name order read the new name.
            runOnUiThread(this::notifyAdapterAfterUserFetch);
        } else {
            // No customer document, so the other user is looked up as staff.
            fetchDispatcherName(item);
        }
    }

    void notifyAdapterAfterUserFetch() {
        applyFilters(etSearch.getText().toString().trim());
    }

    void onDispatcherNameFetched(ChatInbox item, com.google.firebase.firestore.DocumentSnapshot doc) {
        if (doc.exists()) {
            String fn   = doc.getString("firstName");
            String ln   = doc.getString("lastName");
            String name = ((fn == null ? "" : fn) + " " + (ln == null ? "" : ln)).trim();
            // Same name rule as for customers, but a staff member with no name is shown as
            // "Dispatcher".
            item.setOtherUserName(name.isEmpty() ? "Dispatcher" : name);

            String imageBase64 = doc.getString("profileImage");
            if (imageBase64 != null && !imageBase64.isEmpty()) {
                item.setProfileImage(imageBase64);
            }
            runOnUiThread(this::notifyAdapterAfterDispatcherFetch);
        }
    }

    void notifyAdapterAfterDispatcherFetch() {
        applyFilters(etSearch.getText().toString().trim());
    }

    private void fetchRealLastMessage(ChatInbox item) {
        if (item.getChatId() == null) return;

        // Ordering by timestamp and keeping only the last child returns the newest message in
        // chats/<chatId>/messages.
        FirebaseDatabase.getInstance().getReference()
                .child("chats")
                .child(item.getChatId())
                .child("messages")
                .orderByChild("timestamp")
                .limitToLast(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot msgChild : snapshot.getChildren()) {
                            String realText   = msgChild.child("text").getValue(String.class);
                            String realSender = msgChild.child("senderId").getValue(String.class);
                            Long realTime     = msgChild.child("timestamp").getValue(Long.class);

                            // Only a message with text replaces the inbox preview and sender; the
                            // inbox timestamp stays if the message has none.
                            if (realText != null) {
                                item.setLastMessage(realText);
                                item.setLastMessageSenderId(realSender);
                                if (realTime != null) {
                                    item.setLastTimestamp(realTime);
                                }
                            }
                        }
                        // Runs even when the chat has no messages, so the list is refiltered after
                        // every message lookup.
                        runOnUiThread(ChatListActivity.this::notifyAdapterAfterLastMessageFetch);
                    }

                    // A cancelled read leaves the preview, sender and time from the inbox entry.
                    @Override
                    public void onCancelled(DatabaseError error) {}
                });
    }

    void notifyAdapterAfterLastMessageFetch() {
        applyFilters(
                etSearch.getText().toString().trim());
    }

    private void setupFilter() {
        btnFilter.setOnClickListener(v -> showFilterDialog());
    }

    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke; trimming means leading or trailing spaces never
                // narrow the results.
                applyFilters(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Builds a new list from fullChatList on every call, so earlier filtering never removes items
     * for good; callers pass the trimmed search text.
     */
    final void applyFilters(String query) {
        List<ChatInbox> filtered = new ArrayList<>();

        for (ChatInbox item : fullChatList) {
            // Read status filter
            if ("Read".equals(filterReadStatus) && item.getUnreadCount() > 0) continue;
            // "Read" keeps only items with no unread messages and "Unread" keeps only items with
            // some; "All" skips both checks.
            if ("Unread".equals(filterReadStatus) && item.getUnreadCount() == 0) continue;

            // Search query filter — matches name or last message
            if (!query.isEmpty()) {
                String name    = item.getOtherUserName()  != null ? item.getOtherUserName()  : "";
                String preview = item.getLastMessage()    != null ? item.getLastMessage()    : "";
                // The match is a case-insensitive substring on either field: query "ana" matches
                // the name "Ana Cruz" or the preview "banana bread".
                if (!name.toLowerCase().contains(query.toLowerCase())
                        && !preview.toLowerCase().contains(query.toLowerCase())) {
                    continue;
                }
            }

            filtered.add(item);
        }

        // Apply sort
        filtered.sort((a, b) -> compareInboxes(a, b));

        // Refilled in place because the adapter holds this list; updateList then passes the same
        // reference back and redraws.
        displayList.clear();
        displayList.addAll(filtered);
        chatListAdapter.updateList(displayList);

        // Shows the empty-state text instead of the list when nothing matches, including when the
        // inbox is empty.
        tvEmpty.setVisibility(displayList.isEmpty() ? View.VISIBLE : View.GONE);
        rvChats.setVisibility(displayList.isEmpty() ? View.GONE    : View.VISIBLE);
    }

    /** Compares two ChatInbox items using the active filter settings. */
    int compareInboxes(ChatInbox a, ChatInbox b) {
        // A missing name sorts as an empty string, which comes before every other name under A-Z.
        String nameA = a.getOtherUserName() != null ? a.getOtherUserName() : "";
        String nameB = b.getOtherUserName() != null ? b.getOtherUserName() : "";

        int nameCompare = filterAlphabetical.equals("A-Z")
                ? nameA.compareToIgnoreCase(nameB)
                : nameB.compareToIgnoreCase(nameA);

        int timeCompare = filterSortTime.equals("Oldest")
                ? Long.compare(a.getLastTimestamp(), b.getLastTimestamp())
                : Long.compare(b.getLastTimestamp(), a.getLastTimestamp());

        // Time decides first and the name only breaks ties. Example under Newest and A-Z: "Zed" at
        // 200 comes before "Amy" at 100; if both are at 100, "Amy" comes first.
        return timeCompare != 0 ? timeCompare : nameCompare;
    }

    void showFilterDialog() {
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_filter_chat, null);

        Spinner spinnerReadStatus   = dialogView.findViewById(R.id.spinnerReadStatus);
        Spinner spinnerAlphabetical = dialogView.findViewById(R.id.spinnerAlphabetical);
        Spinner spinnerSortTime     = dialogView.findViewById(R.id.spinnerSortTime);

        // These strings must match exactly the values that applyFilters and compareInboxes compare
        // against.
        String[] readOptions   = {"All", "Read", "Unread"};
        String[] alphaOptions  = {"A-Z", "Z-A"};
        String[] timeOptions   = {"Newest", "Oldest"};

        spinnerReadStatus.setAdapter(makeAdapter(readOptions));
        spinnerAlphabetical.setAdapter(makeAdapter(alphaOptions));
        spinnerSortTime.setAdapter(makeAdapter(timeOptions));

        // Restore previously selected values
        spinnerReadStatus.setSelection(indexOf(readOptions, filterReadStatus));
        // Reopens the dialog on the current choices; indexOf falls back to the first option for an
        // unknown value.
        spinnerAlphabetical.setSelection(indexOf(alphaOptions, filterAlphabetical));
        spinnerSortTime.setSelection(indexOf(timeOptions, filterSortTime));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        dialogView.findViewById(R.id.btnCloseFilter)
                .setOnClickListener(v -> dialog.dismiss());

        dialogView.findViewById(R.id.btnApplyFilter)
                .setOnClickListener(v -> onApplyFilterClick(spinnerReadStatus, spinnerAlphabetical,
                        spinnerSortTime, dialog, v));

        dialog.show();
    }

    void onApplyFilterClick(Spinner spinnerReadStatus, Spinner spinnerAlphabetical, Spinner spinnerSortTime,
                            AlertDialog dialog, View v) {
        // Stores the chosen option strings, which are always taken from the arrays above.
        filterReadStatus   = spinnerReadStatus.getSelectedItem().toString();
        filterAlphabetical = spinnerAlphabetical.getSelectedItem().toString();
        filterSortTime     = spinnerSortTime.getSelectedItem().toString();

        // Applies the new settings together with the current search text before closing the
        // dialog.
        applyFilters(etSearch.getText().toString().trim());
        dialog.dismiss();
    }

    private ArrayAdapter<String> makeAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Returns 0 when there is no match, so the spinner falls back to its first option.
     */
    private int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) return i;
        }
        return 0;
    }

    @Override
    public void onChatClick(ChatInbox item) {
        // ChatActivity gets the other user's id, name, role and stall name; the name can still be
        // null if its lookup has not finished.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("otherUserId",   item.getOtherUserId());
        intent.putExtra("otherUserName", item.getOtherUserName());
        intent.putExtra("otherUserRole", item.getOtherUserRole());
        intent.putExtra("stallName",     item.getStallName());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the live inbox listener so snapshots no longer arrive after the activity is
        // destroyed.
        if (inboxListener != null) inboxRef.removeEventListener(inboxListener);
    }
}
