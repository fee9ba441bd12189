// Stand-in for Firebase Cloud Storage's StorageReference: a path in the in-memory bucket; uploads and download URLs
// complete on the main looper, as the real service's do.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.drarero.randomchat.utils.AppInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    public UploadTask putBytes(byte[] bytes) {
        return upload(bytes.clone(), null);
    }

    public UploadTask putFile(Uri uri) {
        return upload(null, uri);
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = storage.tokens.get(path);
                if (token == null) {
                    source.setException(new FileNotFoundException("Object does not exist at location: " + path));
                } else {
                    source.setResult(Uri.parse(AppInfo.getBaseStorageUrl() + Uri.encode(path) + "?alt=media&token=" + token));
                }
            }
        });
        return source.getTask();
    }

    private UploadTask upload(final byte[] bytes, final Uri file) {
        final TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    storage.files.put(path, bytes != null ? bytes : Files.readAllBytes(new File(file.getPath()).toPath()));
                    storage.tokens.put(path, UUID.randomUUID().toString());
                    source.setResult(new UploadTask.TaskSnapshot());
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
        return new UploadTask(source.getTask());
    }
}
