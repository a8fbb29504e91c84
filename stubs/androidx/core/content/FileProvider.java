// Stands for AndroidX core's FileProvider (androidx.core.content), which no registry serves: a small
// ContentProvider that shares files under the roots named in its FILE_PROVIDER_PATHS XML as
// content://<authority>/<root name>/<path>. a(context, authority) is the path strategy lookup and the
// strategy's b(file) makes the URI, as the project calls them.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider
{
    /** Maps root names to folders and files to URIs under one authority. */
    public static final class PathStrategy
    {
        public final String authority;
        public final Map<String, File> roots = new LinkedHashMap<>();

        PathStrategy(String authority)
        {
            this.authority = authority;
        }

        /** The content URI of a file inside one of the roots; IllegalArgumentException otherwise. */
        public Uri b(File file)
        {
            final String path;
            try
            {
                path = file.getCanonicalPath();
            }
            catch (IOException e)
            {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
            }
            for (Map.Entry<String, File> root : this.roots.entrySet())
            {
                final String rootPath = root.getValue().getPath();
                if (path.startsWith(rootPath + File.separator))
                {
                    return new Uri.Builder().scheme("content").authority(this.authority)
                            .encodedPath(Uri.encode(root.getKey()) + '/' + Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
                }
            }
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }

        /** The file a content URI of this authority names; SecurityException outside the roots. */
        public File fileFor(Uri uri)
        {
            final String encoded = uri.getEncodedPath();
            final int split = encoded.indexOf('/', 1);
            final File root = this.roots.get(Uri.decode(encoded.substring(1, split)));
            if (root == null)
            {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }
            try
            {
                final File file = new File(root, Uri.decode(encoded.substring(split + 1))).getCanonicalFile();
                if (!file.getPath().startsWith(root.getPath() + File.separator))
                {
                    throw new SecurityException("Resolved path jumped beyond configured root");
                }
                return file;
            }
            catch (IOException e)
            {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + uri, e);
            }
        }
    }

    public PathStrategy strategy;

    /** Reads the roots from the provider's FILE_PROVIDER_PATHS meta-data XML. */
    public static PathStrategy a(Context context, String authority)
    {
        final PathStrategy strategy = new PathStrategy(authority);
        final ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null)
        {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        try (XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt("android.support.FILE_PROVIDER_PATHS")))
        {
            for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next())
            {
                if (type != XmlResourceParser.START_TAG)
                {
                    continue;
                }
                final String tag = parser.getName();
                final File base = "cache-path".equals(tag) ? context.getCacheDir()
                        : "files-path".equals(tag) ? context.getFilesDir()
                        : "external-files-path".equals(tag) ? context.getExternalFilesDir(null) : null;
                if (base != null)
                {
                    final String path = parser.getAttributeValue(null, "path");
                    strategy.roots.put(parser.getAttributeValue(null, "name"),
                            (path == null ? base : new File(base, path)).getCanonicalFile());
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Failed to parse FILE_PROVIDER_PATHS meta-data", e);
        }
        return strategy;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info)
    {
        super.attachInfo(context, info);
        this.strategy = a(context, info.authority.split(";")[0]);
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        final File file = this.strategy.fileFor(uri);
        final String[] columns = projection != null ? projection : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        final MatrixCursor cursor = new MatrixCursor(columns, 1);
        final Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            row[i] = OpenableColumns.DISPLAY_NAME.equals(columns[i]) ? file.getName()
                    : OpenableColumns.SIZE.equals(columns[i]) ? (Object) file.length() : null;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        final String name = this.strategy.fileFor(uri).getName();
        final int dot = name.lastIndexOf('.');
        final String mime = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1)) : null;
        return mime != null ? mime : "application/octet-stream";
    }

    /** Files are shared, not added through the provider. */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    /** Shared files are not changed through the provider. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return this.strategy.fileFor(uri).delete() ? 1 : 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        return ParcelFileDescriptor.open(this.strategy.fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }
}
