// Stand-in for the system's document tree picker/provider (the DocumentsProvider behind
// ACTION_OPEN_DOCUMENT_TREE): a document id is the absolute path of a file or folder on disk, so
// DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath()) is the Uri a user's
// pick of that folder returns.
package com.peldaren.tlog.stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class DocumentTreeStandIn extends DocumentsProvider {
    public static final String AUTHORITY = "com.peldaren.tlog.test.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // The cursor never has rows, so no root is offered, unlike a system provider, which lists
        // its storage roots.
        return new MatrixCursor(projection != null ? projection : new String[] {"root_id"});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        return addRow(new MatrixCursor(COLUMNS), existing(documentId));
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        File[] children = existing(parentDocumentId).listFiles();
        if (children != null) for (File child : children) addRow(cursor, child);
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    /** A new empty file in the folder, named displayName or, if taken, "name (n).ext"; the mime type is not kept. */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File folder = existing(parentDocumentId);
        int dot = displayName.lastIndexOf('.');
        if (dot < 0) dot = displayName.length();
        File file = new File(folder, displayName);
        try {
            for (int n = 1; !file.createNewFile(); n++)
                file = new File(folder, displayName.substring(0, dot) + " (" + n + ")" + displayName.substring(dot));
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return file.getAbsolutePath();
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(existing(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    private static File existing(String documentId) throws FileNotFoundException {
        File file = new File(documentId);
        if (!file.exists()) throw new FileNotFoundException(documentId);
        return file;
    }

    private static MatrixCursor addRow(MatrixCursor cursor, File file) {
        boolean dir = file.isDirectory();
        // Flags grant only write on files and create in folders; delete, rename and the other
        // flags a system provider may set are absent.
        cursor.addRow(new Object[] {file.getAbsolutePath(), file.getName(),
                dir ? Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(file.getName()), file.length(),
                dir ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE});
        return cursor;
    }
}
