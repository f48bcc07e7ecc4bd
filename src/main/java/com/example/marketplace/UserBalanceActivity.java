/*
 * Shows the signed-in customer's orders that still carry a balance, kept live by a database
 * listener on orders filtered by customerId. onCreate checks sign-in, builds the adapter around
 * one shared list, then starts the listener. Each callback rebuilds that list and toggles the
 * empty-state text, and onDestroy removes the listener.
 */
package com.example.marketplace;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class UserBalanceActivity extends androidx.appcompat.app.AppCompatActivity {

    private RecyclerView rvUserBalances;
    private TextView txtNoBalances;

    private DatabaseReference ordersRef;
    private Query balancesQuery;
    private ValueEventListener balancesListener;
    private String customerId;
    private UserBalanceAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Order> balanceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_balance);

        rvUserBalances = findViewById(R.id.rvUserBalances);
        txtNoBalances = findViewById(R.id.txtNoBalances);
        findViewById(R.id.btnBack).setOnClickListener(v -> goBack(v));

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user there is no customerId to query, so the screen closes before any listener
        // is attached.
        if (firebaseUser == null) {
            Toast.makeText(this, "User not logged in", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        customerId = firebaseUser.getUid();

        rvUserBalances.setLayoutManager(new LinearLayoutManager(this));
        balanceList = new ArrayList<>();
        adapter = new UserBalanceAdapter(this, balanceList);
        rvUserBalances.setAdapter(adapter);

        ordersRef = FirebaseDatabase.getInstance().getReference("orders");

        loadBalances();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when onCreate returned early, in which case no query was made.
        if (balancesListener != null) balancesQuery.removeEventListener(balancesListener);
    }

    void goBack(View v) { finish(); }

    private void loadBalances() {
        // Matches only orders whose customerId child equals the current user's id.
        balancesQuery = ordersRef.orderByChild("customerId").equalTo(customerId);
        balancesListener = balancesQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Each callback delivers the full current set of matches, so the list is
                        // rebuilt from scratch.
                        balanceList.clear();

                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Order order = ds.getValue(Order.class);
                            if (order == null) continue;

                            // The id is the node key rather than a stored field, so it is filled
                            // in here.
                            order.id = ds.getKey();

                            // An order is kept for credit without paid status (e.g. credit with
                            // status pending or none), cash with status downpayment, or any method
                            // with status proof_submitted; credit marked paid is dropped. Case is
                            // ignored, and a null method matches neither method test.
                            boolean isCreditUnpaid = "credit".equalsIgnoreCase(order.paymentMethod)
                                    && !"paid".equalsIgnoreCase(order.paymentStatus);

                            boolean isCashDownpayment = "cash".equalsIgnoreCase(order.paymentMethod)
                                    && "downpayment".equalsIgnoreCase(order.paymentStatus);

                            boolean isProofSubmitted = "proof_submitted".equalsIgnoreCase(order.paymentStatus);

                            if ((isCreditUnpaid || isCashDownpayment) || isProofSubmitted) {
                                balanceList.add(order);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On failure the list keeps whatever it showed before.
                        Toast.makeText(UserBalanceActivity.this,
                                "Failed to load balances", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateEmptyState() {
        // The message shows only when no order passed the filter.
        txtNoBalances.setVisibility(balanceList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
