/*
 * Fetches pages of content and of the current user's collection from the AVOS cloud store, and
 * creates and deletes collect records. Each load method builds an AVQuery and runs it in the
 * background. It converts the results to ContentItem, optionally splices in one PlaceholderItem,
 * and hands the list to the ResponseCallback; query errors go to onFailure instead. Collection
 * calls share the item's collectId: addCollect and loadCollected set it, and removeCollect deletes
 * the Collect record it names.
 */
package com.velberia.cartoon.api;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.velberia.cartoon.api.callback.ResponseCallback;
import com.velberia.cartoon.model.ContentItem;
import com.velberia.cartoon.model.PlaceholderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ContentApi {

    public static void loadLatest(int page, final ResponseCallback<List<ContentItem>> callback) {
        loadLatest(page, true, callback);
    }

    public static void loadLatest(int page, final boolean useRandomGeneration, final ResponseCallback<List<ContentItem>> callback) {
        AVQuery<AVObject> query = new AVQuery<>("ContentObject");
        // Pages hold ten records, newest pub_time first, and skip uses the page passed in: page 0
        // gives records 0-9 and page 2 gives 20-29.
        query.orderByDescending("pub_time").limit(10).skip((page++) * 10);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    List<ContentItem> items = ContentItem.fromAVObjectList(list);
                    if (useRandomGeneration) {
                        // This runs before onSuccess, so for a non-empty page the callback sees
                        // one item more than was fetched.
                        insertPlaceholder(items);
                    }
                    callback.onSuccess(items);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static void loadHottest(int page, final ResponseCallback<List<ContentItem>> callback) {
        loadHottest(page, true, callback);
    }

    public static void loadHottest(int page, final boolean useRandomGeneration, final ResponseCallback<List<ContentItem>> callback) {
        AVQuery<AVObject> query = new AVQuery<>("ContentObject");
        // Same paging as loadLatest, but ranked by the hot counter that incrementHot raises.
        query.orderByDescending("hot").limit(10).skip((page++) * 10);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    List<ContentItem> items = ContentItem.fromAVObjectList(list);
                    if (useRandomGeneration) {
                        insertPlaceholder(items);
                    }
                    callback.onSuccess(items);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static void loadCollected(int page, final ResponseCallback<List<ContentItem>> callback) {
        loadCollected(page, true, callback);
    }

    public static void loadCollected(int page, final boolean useRandomGeneration, final ResponseCallback<List<ContentItem>> callback) {
        // Queries the Collect link records rather than content, most recently collected first.
        AVQuery<AVObject> query = new AVQuery<>("Collect");
        query.orderByDescending("createdAt").limit(10).skip((page++) * 10);
        // Limits results to records owned by the signed-in user, so a user must already exist (see
        // UserService.ensureUser).
        query.whereEqualTo("owner", AVUser.getCurrentUser());
        // Has the server return the pointed-to ContentObject in full, so fromAVObject can read its
        // fields without a second fetch.
        query.include("contentObject");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    List<ContentItem> items = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        AVObject collect = list.get(i);
                        AVObject contentObject = collect.getAVObject("contentObject");
                        // Collect records without a content pointer are skipped, so a page may
                        // hold fewer than ten items.
                        if (contentObject != null) {
                            ContentItem item = ContentItem.fromAVObject(contentObject);
                            // Keeping the Collect record's id lets removeCollect delete this
                            // record later.
                            item.setCollectId(collect.getObjectId());
                            items.add(item);
                        }
                    }
                    if (useRandomGeneration) {
                        insertPlaceholder(items);
                    }
                    callback.onSuccess(items);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    // inserts a placeholder item at a random even position
    private static void insertPlaceholder(List<ContentItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Random random = new Random();
        // nextInt(size) - 1 ranges from -1 to size-2. For size 10, a draw of 6 gives 5, which is
        // made even as 4. A draw of 0 gives -1, which stays odd in Java (-1 % 2 is -1) and becomes
        // -2, and the clamp below turns it into 0.
        int index = random.nextInt(list.size()) - 1;
        if (index % 2 != 0) {
            index--;
        }
        list.add(index < 0 ? 0 : index, new PlaceholderItem());
    }

    /**
     * Passes on the objectId of the current user's Collect record for this item, or null when the
     * SDK returns no object and no error.
     */
    public static void checkCollected(final ContentItem item, final ResponseCallback<String> callback) {
        AVQuery<AVObject> query0 = new AVQuery<>("Collect");
        query0.whereEqualTo("owner", AVUser.getCurrentUser());

        AVQuery<AVObject> query1 = new AVQuery<>("Collect");
        query1.whereEqualTo("contentObject", AVObject.createWithoutData("ContentObject", item.getId()));

        // Both conditions must hold: the owner is the current user and contentObject points at
        // this item's id.
        AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query0, query1));

        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject o, AVException e) {
                if (e == null) {
                    callback.onSuccess(o == null ? null : o.getObjectId());
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static void addCollect(final ContentItem item, final ResponseCallback<Boolean> callback) {
        final AVObject collect = new AVObject("Collect");
        collect.put("owner", AVUser.getCurrentUser());
        collect.put("contentObject", AVObject.createWithoutData("ContentObject", item.getId()));

        collect.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    item.setCollectId(collect.getObjectId());
                    callback.onSuccess(Boolean.TRUE);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static void removeCollect(final ContentItem item, final ResponseCallback<Boolean> callback) {
        // Builds a reference from the item's collectId, so the item must already carry one from
        // addCollect, loadCollected or a stored checkCollected result. The item keeps its
        // collectId after the delete.
        AVObject collect = AVObject.createWithoutData("Collect", item.getCollectId());
        collect.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    callback.onSuccess(Boolean.TRUE);
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    public static void incrementHot(ContentItem item) {
        AVObject object = AVObject.createWithoutData("ContentObject", item.getId());
        // The server adds one to hot, so concurrent increments don't overwrite each other. There
        // is no callback, so a failure goes unreported.
        object.increment("hot");
        object.setFetchWhenSave(true);
        object.saveInBackground();
    }
}
