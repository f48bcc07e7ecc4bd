/*
 * A one-to-one chat screen that keeps messages and per-user inbox summaries in Firebase Realtime
 * Database and looks up profiles in Firestore. onCreate builds a shared chat id from both user
 * ids, wires the views, starts async lookups of both users, attaches a listener that appends each
 * stored message to the list, and zeroes this user's unread count. Sending text or a picked image
 * writes one message under chats/<chatId>/messages, then updateMetadata writes this user's inbox
 * entry and reads, then rewrites, the partner's entry. The display name, role and stall fields are
 * filled in by callbacks, so a send made before they arrive carries their defaults.
 */
package com.example.marketplace;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends AppCompatActivity {

    /**
     * Checked against the JPEG byte count before Base64 encoding, which adds about a third, so a
     * 700,000-byte image becomes a string of about 933,336 characters.
     */
    private static final int MAX_IMAGE_BYTES = 700_000;
    /**
     * Cap for the longer side of an outgoing image, in pixels; see resizeBitmap.
     */
    private static final int MAX_IMAGE_DIMENSION = 800;

    private String currentUserId;
    private String otherUserId;
    private String otherUserName;
    private String otherUserRole;
    private String stallName;

    /**
     * Used in notification text and as the partner's inbox name until fetchCurrentUserName finds a
     * non-blank name.
     */
    private String currentUserDisplayName = "Someone";
    /**
     * Set true only when the current user is found in the staff collection, which hides the role
     * subtitle.
     */
    private boolean isCurrentUserDispatcher = false;
    /** This user's role and stall, which the recipient's inbox stores as its partner's. */
    private String currentUserRole = "";
    private String currentUserStallName = "";

    private RecyclerView rvMessages;
    private EditText etMessage;
    private ImageView btnSend;
    private ImageView btnBack;

    private TextView tvUsername;
    private TextView tvUserRole;

    private DatabaseReference messagesRef;
    private String chatId;

    private List<ChatMessage> messageList;
    private ChatAdapter chatAdapter;
    private ChildEventListener messageListener;
    private ImageView btnAttach;

    private ActivityResultLauncher<String> pickImageLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_box);

        // The contract hands back null when the picker is cancelled, and onImagePicked drops that
        // case.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> onImagePicked(uri));

        otherUserId = getIntent().getStringExtra("otherUserId");
        otherUserName = getIntent().getStringExtra("otherUserName");
        otherUserRole = getIntent().getStringExtra("otherUserRole");

        stallName = getIntent().getStringExtra("stallName");
        // Normalised to empty so later isEmpty checks and the inbox write never see null.
        if (stallName == null) stallName = "";

        currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Both participants get the same id whatever order the ids come in, so they read and write
        // one message path.
        chatId = generateChatId(currentUserId, otherUserId);

        messagesRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("chats")
                .child(chatId)
                .child("messages");

        // initViews must run first because later steps use the views it finds, and
        // setupRecyclerView must precede listenForMessages because the listener appends to
        // messageList and notifies chatAdapter.
        initViews();
        fetchCurrentUserName();
        loadOtherUserProfile();
        setupRecyclerView();
        setupSendButton();
        listenForMessages();
        markMessagesAsRead();

        // The inbox lookup runs only when the intent supplied no stall name.
        if (stallName.isEmpty()) {
            fetchStallNameFromInbox();
        }
    }


    private void fetchCurrentUserName() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("customers").document(currentUserId).get()
                .addOnSuccessListener(userDoc -> onCurrentUserNameFetched(db, userDoc));
    }


    /**
     * Called again each time async data arrives, so the last call wins. A staff viewer never sees
     * a subtitle. Otherwise it shows only when the partner's role is Dispatcher, ignoring case,
     * and reads the stall name or falls back to the word Dispatcher.
     */
    private void updateUserRoleSubtitle() {
        if (isCurrentUserDispatcher) {
            tvUserRole.setVisibility(View.GONE);
            return;
        }

        boolean otherIsDispatcher =
                otherUserRole != null && otherUserRole.equalsIgnoreCase("Dispatcher");

        if (otherIsDispatcher) {
            tvUserRole.setVisibility(View.VISIBLE);
            if (!stallName.isEmpty()) {
                tvUserRole.setText(stallName);
            } else {
                tvUserRole.setText("Dispatcher");
            }
        } else {
            tvUserRole.setVisibility(View.GONE);
        }
    }

    /**
     * Reads this user's own inbox entry once. The stored stall name is adopted only if the entry's
     * role is Dispatcher and the name is non-empty. The subtitle is still decided from
     * otherUserRole, not from the role stored in the entry. A cancelled read changes nothing.
     */
    private void fetchStallNameFromInbox() {
        DatabaseReference inboxRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("userInbox")
                .child(currentUserId)
                .child(chatId);

        inboxRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String role = snapshot.child("otherUserRole").getValue(String.class);
                    if (role != null && role.equalsIgnoreCase("Dispatcher")) {
                        String inboxStallName = snapshot.child("stallName").getValue(String.class);
                        if (inboxStallName != null && !inboxStallName.isEmpty()) {
                            stallName = inboxStallName;
                        }
                    }
                    updateUserRoleSubtitle();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    /**
     * Sorting makes the id symmetric: ids "u2" and "u1" give "u1_u2" on either device.
     */
    private String generateChatId(String uid1, String uid2) {
        String[] uids = new String[]{uid1, uid2};
        Arrays.sort(uids);
        return uids[0] + "_" + uids[1];
    }

    private void initViews() {
        rvMessages = findViewById(R.id.rvMessages);
        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);
        btnBack = findViewById(R.id.btnBack);
        tvUsername = findViewById(R.id.tvUsername);
        tvUserRole = findViewById(R.id.tvUserRole);

        btnAttach = findViewById(R.id.btnAttach);
        btnAttach.setOnClickListener(v -> launchImagePicker(v));

        tvUsername.setText(otherUserName);
        updateUserRoleSubtitle();

        // Pre-fills the input and puts the cursor after the text so the user can keep typing.
        String initialMessage = getIntent().getStringExtra("initialMessage");
        if (initialMessage != null) {
            etMessage.setText(initialMessage);
            etMessage.setSelection(initialMessage.length());
        }

        btnBack.setOnClickListener(v -> handleBackClick(v));
    }


    void handleBackClick(View v) {
        finish();
    }

    private void loadOtherUserProfile() {
        if (otherUserId == null) return;

        ImageView imgUser = findViewById(R.id.imgUser);

        FirebaseFirestore.getInstance()
                .collection("customers")
                .document(otherUserId)
                .get()
                .addOnSuccessListener(userDoc -> onOtherUserProfileFetched(imgUser, userDoc));
    }

    private void setupRecyclerView() {
        messageList = new ArrayList<>();
        // The adapter holds the same list instance the message listener appends to, so the
        // positions passed to notifyItemInserted match the adapter's data.
        chatAdapter = new ChatAdapter(messageList, imageData -> showFullImageDialog(imageData));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Anchors the content to the bottom, as a chat transcript expects when there are only a
        // few messages.
        layoutManager.setStackFromEnd(true);
        rvMessages.setLayoutManager(layoutManager);
        rvMessages.setAdapter(chatAdapter);
    }

    private void setupSendButton() {
        btnSend.setOnClickListener(v -> handleSendClick(v));
    }

    void handleSendClick(View v) {
        // The text is trimmed, so whitespace-only input sends nothing. The field is cleared as
        // soon as the write is issued, not when it succeeds.
        String messageText = etMessage.getText().toString().trim();
        if (TextUtils.isEmpty(messageText)) return;
        sendMessage(messageText);
        etMessage.setText("");
    }

    private void listenForMessages() {
        // Firebase calls onChildAdded once for every message already stored when the listener
        // attaches, then once per new message. Push keys sort chronologically, so the list stays
        // in send order. Snapshots that don't map to ChatMessage are skipped. Edits, removals and
        // moves are ignored, so the list only grows.
        messageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                ChatMessage message = snapshot.getValue(ChatMessage.class);
                if (message != null) {
                    messageList.add(message);
                    chatAdapter.notifyItemInserted(messageList.size() - 1);
                    rvMessages.scrollToPosition(messageList.size() - 1);
                }
            }

            @Override public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {}
            @Override public void onChildRemoved(@NonNull DataSnapshot snapshot) {}
            @Override public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {}

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(ChatActivity.this, "Failed to load messages", Toast.LENGTH_SHORT).show();
            }
        };

        messagesRef.addChildEventListener(messageListener);
    }

    private void sendMessage(String text) {
        // push() generates the key locally, so no network round trip happens before the write.
        String messageId = messagesRef.push().getKey();
        if (messageId == null) return;

        ChatMessage message = new ChatMessage(
                messageId,
                currentUserId,
                text,
                System.currentTimeMillis()
        );

        messagesRef.child(messageId).setValue(message)
                .addOnSuccessListener(unused -> notifyMessageSent(unused))
                .addOnFailureListener(e -> onSendMessageFailure(e));

        // The inbox updates are issued right away, without waiting for the message write's
        // outcome.
        updateMetadata(text);
    }

    /**
     * Runs only after the message write succeeds, using whatever display name has been fetched by
     * then.
     */
    void notifyMessageSent(Void unused) {
        String body = "You have received a message from " + currentUserDisplayName + ".";

        NotificationHelper.sendNotification(
                otherUserId,
                "New Message \uD83D\uDCAC", // 💬
                body,
                "new_message"
        );
    }

    void onSendMessageFailure(Exception e) {
        Toast.makeText(ChatActivity.this, "Failed to send message", Toast.LENGTH_SHORT).show();
    }

    /**
     * The sender's own entry gets unreadCount 0 because the sender has seen the latest message.
     * lastTimestamp is filled in with server time when the write is applied.
     */
    private void updateMetadata(String lastMessage) {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        DatabaseReference ownInboxRef = rootRef.child("userInbox")
                .child(currentUserId)
                .child(chatId);

        HashMap<String, Object> updates = new HashMap<>();
        updates.put("chatId", chatId);
        updates.put("otherUserId", otherUserId);
        updates.put("otherUserName", otherUserName);
        updates.put("otherUserRole", otherUserRole == null ? "" : otherUserRole);
        updates.put("stallName", stallName);
        updates.put("lastMessage", lastMessage);
        updates.put("lastTimestamp", ServerValue.TIMESTAMP);
        updates.put("lastMessageSenderId", currentUserId);
        updates.put("unreadCount", 0);

        ownInboxRef.updateChildren(updates);

        DatabaseReference otherInboxRef = rootRef.child("userInbox")
                .child(otherUserId)
                .child(chatId);

        // The partner's entry needs its current unread count, so it is read before being rewritten
        // in onMetadataSnapshot. If the read fails, the partner's inbox is left as it was.
        otherInboxRef.get().addOnSuccessListener(
                snapshot -> onMetadataSnapshot(lastMessage, otherInboxRef, snapshot)
        );
    }

    /**
     * The customers collection is tried first and staff only when no customer document exists.
     * Names are joined and trimmed: first "A" with last null gives "A", and both null give "",
     * which keeps the default "Someone".
     */
    void onCurrentUserNameFetched(FirebaseFirestore db, DocumentSnapshot userDoc) {
        if (userDoc.exists()) {
            String first = userDoc.getString("firstName");
            String last = userDoc.getString("lastName");
            String full = ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
            if (!full.isEmpty()) currentUserDisplayName = full;
            isCurrentUserDispatcher = false;
            currentUserRole = "Customer";
            updateUserRoleSubtitle();
        } else {
            db.collection("staff").document(currentUserId).get()
                    .addOnSuccessListener(staffDoc -> onCurrentUserSnapshot(staffDoc));
        }
    }

    /**
     * A missing staff document leaves the defaults in place. A null role or stall name becomes an
     * empty string, and these are the values written into the partner's inbox.
     */
    void onCurrentUserSnapshot(DocumentSnapshot staffDoc) {
        if (staffDoc.exists()) {
            String first = staffDoc.getString("firstName");
            String last = staffDoc.getString("lastName");
            String full = ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
            if (!full.isEmpty()) currentUserDisplayName = full;
            isCurrentUserDispatcher = true;
            currentUserRole = staffDoc.getString("role") == null ? "" : staffDoc.getString("role");
            currentUserStallName = staffDoc.getString("stallName") == null ? "" : staffDoc.getString("stallName");
            updateUserRoleSubtitle();
        }
    }

    /**
     * Same customers-then-staff fallback as for the current user. If neither document exists,
     * loadProfileImage does nothing and the layout's image stays.
     */
    void onOtherUserProfileFetched(ImageView imgUser, DocumentSnapshot userDoc) {
        if (userDoc.exists()) {
            loadProfileImage(imgUser, userDoc);
        } else {
            FirebaseFirestore.getInstance()
                    .collection("staff")
                    .document(otherUserId)
                    .get()
                    .addOnSuccessListener(staffDoc -> loadProfileImage(imgUser, staffDoc));
        }
    }

    /**
     * The avatar is stored as a Base64 string in the profile document. Malformed Base64 throws
     * inside the try and shows the default profile icon instead.
     */
    static void loadProfileImage(ImageView imgUser, DocumentSnapshot userDoc) {
        if (userDoc.exists()) {
            String base64 = userDoc.getString("profileImage");
            if (base64 != null && !base64.isEmpty()) {
                try {
                    byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    imgUser.setImageBitmap(bmp);
                } catch (Exception e) {
                    imgUser.setImageResource(R.drawable.ic_profile85);
                }
            }
        }
    }

    /**
     * Only this user's counter is zeroed, and only once when the screen opens.
     */
    private void markMessagesAsRead() {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        rootRef.child("userInbox")
                .child(currentUserId)
                .child(chatId)
                .child("unreadCount")
                .setValue(0);
    }

    void launchImagePicker(View v) {
        pickImageLauncher.launch("image/*");
    }

    private void onImagePicked(Uri uri) {
        if (uri != null) sendImageMessage(uri);
    }

    /**
     * Keeps the aspect ratio by using the smaller of the two ratios. For example, 1600x1200 with
     * maxDim 800 gives a scale of min(0.5, 0.667) = 0.5, so 800x600, and 1000x3000 gives 0.2667,
     * so 267x800. Images already within the limit are returned as they are.
     */
    private Bitmap resizeBitmap(Bitmap src, int maxDim) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (w <= maxDim && h <= maxDim) return src;

        float scale = Math.min((float) maxDim / w, (float) maxDim / h);
        int newW = Math.round(w * scale);
        int newH = Math.round(h * scale);
        return Bitmap.createScaledBitmap(src, newW, newH, true);
    }

    /**
     * The image is decoded at full size, scaled down to at most 800 px, compressed as JPEG at
     * quality 60, rejected if still over MAX_IMAGE_BYTES, then stored inline as an unwrapped
     * Base64 string. The message uses the five-argument ChatMessage constructor with true.
     */
    private void sendImageMessage(Uri imageUri) {
        String messageId = messagesRef.push().getKey();
        // The key is reserved before decoding. An early return only leaves the key unused, because
        // nothing is written under it.
        if (messageId == null) return;

        try {
            InputStream input = getContentResolver().openInputStream(imageUri);
            Bitmap original = BitmapFactory.decodeStream(input);
            if (input != null) input.close();
            if (original == null) {
                Toast.makeText(this, "Couldn't read that image", Toast.LENGTH_SHORT).show();
                return;
            }

            Bitmap resized = resizeBitmap(original, MAX_IMAGE_DIMENSION);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] imageBytes = baos.toByteArray();

            if (imageBytes.length > MAX_IMAGE_BYTES) {
                Toast.makeText(this, "Image still too large after compression", Toast.LENGTH_SHORT).show();
                return;
            }

            String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

            ChatMessage message = new ChatMessage(
                    messageId,
                    currentUserId,
                    base64Image,
                    System.currentTimeMillis(),
                    true
            );

            messagesRef.child(messageId).setValue(message)
                    .addOnSuccessListener(unused -> notifyImageSent(unused))
                    .addOnFailureListener(e -> onSendImageFailure(e));

            // The inbox preview gets a short photo label instead of the Base64 data.
            updateMetadata("\uD83D\uDCF7 Photo");

        } catch (Exception e) {
            Toast.makeText(this, "Failed to process image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only after the image message write succeeds.
     */
    void notifyImageSent(Void unused) {
        String body = currentUserDisplayName + " sent you a photo.";

        NotificationHelper.sendNotification(
                otherUserId,
                "New Message \uD83D\uDCAC", // 💬
                body,
                "new_message"
        );
    }

    void onSendImageFailure(Exception e) {
        Toast.makeText(this, "Failed to send image", Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes with NO_WRAP to match how images are encoded here. Undecodable data yields a null
     * bitmap and returns silently. The image fills a fullscreen black dialog that any tap
     * dismisses.
     */
    private void showFullImageDialog(String base64Image) {
        if (base64Image == null || base64Image.isEmpty()) return;

        try {
            byte[] bytes = Base64.decode(base64Image, Base64.NO_WRAP);
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bmp == null) return;

            Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

            ImageView fullImage = new ImageView(this);
            fullImage.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            fullImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            fullImage.setImageBitmap(bmp);
            fullImage.setBackgroundColor(0xFF000000);
            fullImage.setOnClickListener(v -> dismissDialogOnClick(dialog, v));

            dialog.setContentView(fullImage);
            dialog.show();

        } catch (Exception e) {
            Toast.makeText(this, "Couldn't open image", Toast.LENGTH_SHORT).show();
        }
    }

    static void dismissDialogOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Detaching the listener stops message callbacks from touching the list and views after the
     * activity is destroyed. messagesRef is set in onCreate, so it is non-null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageListener != null) {
            messagesRef.removeEventListener(messageListener);
        }
    }

    /**
     * Writes the partner's view of the chat, with the current user as the partner. A non-empty
     * name already stored there is kept in preference to currentUserDisplayName. The unread count
     * is the stored value plus one, so 3 becomes 4 and a missing entry gives 1. Role and stall are
     * the current user's and stay empty strings if the staff lookup has not finished.
     */
    private void onMetadataSnapshot(String lastMessage, DatabaseReference otherInboxRef, DataSnapshot snapshot) {
        // In the recipient's inbox the chat partner is the current user
        String currentDisplayNameInOtherInbox = currentUserDisplayName;
        int currentUnread = 0;

        if (snapshot.exists()) {
            Integer unread = snapshot.child("unreadCount").getValue(Integer.class);
            if (unread != null) currentUnread = unread;
            String existingName = snapshot.child("otherUserName").getValue(String.class);
            if (existingName != null && !existingName.isEmpty()) {
                currentDisplayNameInOtherInbox = existingName;
            }
        }

        HashMap<String, Object> otherUpdates = new HashMap<>();
        otherUpdates.put("chatId", chatId);
        otherUpdates.put("otherUserId", currentUserId);
        otherUpdates.put("otherUserName", currentDisplayNameInOtherInbox);
        otherUpdates.put("otherUserRole", currentUserRole);
        otherUpdates.put("stallName", currentUserStallName);
        otherUpdates.put("lastMessage", lastMessage);
        otherUpdates.put("lastTimestamp", ServerValue.TIMESTAMP);
        otherUpdates.put("lastMessageSenderId", currentUserId);
        otherUpdates.put("unreadCount", currentUnread + 1);

        otherInboxRef.updateChildren(otherUpdates);
    }
}
