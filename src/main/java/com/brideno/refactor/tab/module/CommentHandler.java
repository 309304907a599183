/*
 * Handles one video's comment traffic and the comment input placed at the bottom of the detail
 * screen. The constructor builds the input and hooks the tab listener only when the video accepts
 * comments, then starts the first load. send() is the one request path for both loading and
 * posting. It tracks each call in flight and returns to the main thread before touching views or
 * the callback. Results reach the CommentCallbackHandler as a whole repository plus a changed
 * position. onDestroyView must run when the screen's view goes away; it nulls callback, which each
 * later step checks before acting.
 */
package com.brideno.refactor.tab.module;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.adapter.BaseCommentsAdapter;
import com.brideno.core.api.ApiClient;
import com.brideno.core.api.modules.response.Comment;
import com.brideno.core.api.modules.response.CommentsRepository;
import com.brideno.core.details_video.views.LVATabLayout;
import com.brideno.helper.GetPropertiesApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Comments of one video on the detail screen: loads them from the back-end
 * (GET A/videos/{videoId}/comments) and, when the video takes comments, shows an input at the
 * bottom of the screen while the Comments tab is selected and posts new comments
 * (POST, signed-in customers only). Tapping a comment starts a reply addressed to its author.
 */
public class CommentHandler implements BaseCommentsAdapter.CommentListener {
    private static final String TAG = "CommentHandler";

    private final ViewGroup root;
    private final Video video;
    private final LVATabLayout tabLayout;
    private CommentCallbackHandler callback;
    /**
     * One static client is shared by every instance, so OkHttp's connection pool and threads are
     * reused across detail screens.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * OkHttp answers on its own background threads; this handler moves each answer to the main
     * thread, where views, the calls list and the callback are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onDestroyView can cancel calls still in flight. Each entry is removed on the main
     * thread once its answer is handled.
     */
    private final List<Call> calls = new ArrayList<>();
    private LinearLayout inputLayout;
    private EditText input;
    private final Gson gson = new Gson();

    private final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            CharSequence text = tab.getText();
            // The label is compared by prefix, so any tab text starting with the comments label
            // shows the input; every other selection hides it.
            showInput(text != null && text.toString().startsWith(Utilities.getVideoDetailsScreenCommentsLabel()));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    public CommentHandler(ViewGroup root, Video video, LVATabLayout tabLayout, CommentCallbackHandler callback) {
        this.root = root;
        this.video = video;
        this.tabLayout = tabLayout;
        this.callback = callback;
        // A video that takes no comments gets neither the input nor the listener, so input and
        // inputLayout stay null. showInput and onClickComment return early in that case.
        if (video.canWriteComments()) {
            setupInput();
            if (tabLayout != null) {
                tabLayout.addOnTabSelectedListener(tabListener);
            }
        }
        // Comments are loaded for every video, including one that does not accept new ones.
        loadComments();
    }

    private String commentsUrl() {
        return ApiClient.url("/videos/" + video.getVideoId() + "/comments");
    }

    private void loadComments() {
        send(null);
    }

    private void postComment(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        send(gson.toJson(body));
    }

    /**
     * GET without a body, POST with one. A posted comment is reported with its position (the last
     * one); a load with -1. Answers are handled on the main thread.
     */
    private void send(final String body) {
        Request.Builder builder = new Request.Builder().url(commentsUrl());
        for (Map.Entry<String, String> header : ApiClient.headers().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (body != null) {
            // Without a body the builder stays GET, OkHttp's default method.
            builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        }
        Call call = HTTP.newCall(builder.build());
        // The call is added before enqueue, so onDestroyView can cancel it even before any answer
        // arrives.
        calls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read on the background thread. string() consumes the stream, and
                // close() then releases the connection. A non-success status or a missing body
                // gives null, which is handled like a network failure.
                final String text = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        calls.remove(call);
                        if (text == null) {
                            // body != null records whether this was a post. Only failed posts show
                            // a message; a failed load leaves the list as it was.
                            onFailed(body != null);
                        } else {
                            onAnswer(text, body != null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "comments request failed", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A call cancelled by onDestroyView also ends up here. callback is null by
                        // then, so onFailed shows nothing.
                        calls.remove(call);
                        onFailed(body != null);
                    }
                });
            }
        });
    }

    private void onAnswer(String answer, boolean posted) {
        CommentsRepository repository;
        try {
            repository = gson.fromJson(answer, CommentsRepository.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "unreadable comments answer", e);
            return;
        }
        // A null callback means the view is gone, so the answer is dropped.
        if (repository == null || callback == null) {
            return;
        }
        int position = -1;
        if (posted) {
            if (input != null) {
                // The input is cleared only after a successful post, so text from a failed post
                // stays for a retry.
                input.setText("");
            }
            // The new comment is reported as the last index of the returned list: 5 comments give
            // position 4. An answer without a list gives -1, the same as a full load.
            position = repository.getComments() != null ? repository.getComments().size() - 1 : -1;
        }
        callback.onUpdateComments(repository, position);
    }

    private void onFailed(boolean posted) {
        if (posted && callback != null && root.getContext() != null) {
            Toast.makeText(root.getContext(),
                    LVATabUtilities.getLocalizedString(root.getContext().getString(R.string.error_try_again_later)),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setupInput() {
        inputLayout = new LinearLayout(root.getContext());
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);
        inputLayout.setBackgroundColor(GetPropertiesApp.getBackgroundDescription());
        int padding = LVATabUtilities.dpToPx(8);
        inputLayout.setPadding(padding, padding, padding, padding);

        input = new EditText(root.getContext());
        input.setHint(LVATabUtilities.getLocalizedString(root.getContext().getString(R.string.player_write_comment)));
        input.setTextColor(GetPropertiesApp.getTextNormal());
        // Zero width with weight 1 lets the text field take all the width the send button leaves.
        inputLayout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView sendButton = new TextView(root.getContext());
        sendButton.setText(LVATabUtilities.getLocalizedString(root.getContext().getString(R.string.player_send)));
        sendButton.setTextColor(GetPropertiesApp.getHighlightHEX());
        sendButton.setPadding(padding, padding, padding, padding);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Blank or whitespace-only text is never posted.
                if (!TextUtils.isEmpty(text)) {
                    postComment(text);
                }
            }
        });
        inputLayout.addView(sendButton);
        // The input stays hidden until the comments tab is selected.
        inputLayout.setVisibility(View.GONE);

        // Inside a FrameLayout, BOTTOM gravity pins the input to the lower edge. Any other parent
        // gets plain params and places it by its own rules.
        ViewGroup.LayoutParams params = root instanceof FrameLayout
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(inputLayout, params);
    }

    private void showInput(boolean show) {
        if (inputLayout == null || callback == null) {
            return;
        }
        if (show) {
            inputLayout.setVisibility(View.VISIBLE);
            // The height is only known after layout, so it is read in a posted runnable. callback
            // is checked again because the view may be destroyed before the runnable runs.
            inputLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onUpdatePaddingBottomForListComment(inputLayout.getHeight());
                    }
                }
            });
        } else {
            inputLayout.setVisibility(View.GONE);
            callback.onRevertPaddingBottomForListComment(0);
        }
    }

    /**
     * Starts a reply addressed to the comment's author.
     */
    @Override
    public void onClickComment(Comment comment, int position) {
        if (input == null || comment == null || TextUtils.isEmpty(comment.getName())) {
            return;
        }
        // A comment by "Ann" gives "@Ann " with the cursor after the space, so the user types the
        // reply straight on.
        input.setText("@" + comment.getName() + " ");
        input.setSelection(input.getText().length());
        input.requestFocus();
    }

    public void onDestroyView() {
        // The loop runs over a copy, and the list is cleared afterwards. Answers already posted to
        // the main thread then find callback null and do nothing.
        for (Call call : new ArrayList<>(calls)) {
            call.cancel();
        }
        calls.clear();
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
        }
        // The input is removed only while it is still attached to this root.
        if (inputLayout != null && inputLayout.getParent() == root) {
            root.removeView(inputLayout);
        }
        // Nulling callback is what makes queued answers, failure messages and the posted height
        // update all stop.
        callback = null;
    }
}
