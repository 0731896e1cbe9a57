/*
 * Opens a content URI read-only through a ContentResolver, yields its ParcelFileDescriptor, and
 * closes such descriptors through close.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ParcelFileDescriptorLoader extends ContentLoader
{
    public ParcelFileDescriptorLoader(ContentResolver resolver, Uri uri)
    {
        super(resolver, uri);
    }

    @Override
    public Class getTargetClass()
    {
        return ParcelFileDescriptor.class;
    }

    @Override
    public void close(Object cls) throws IOException
    {
        // The cast requires a ParcelFileDescriptor; any other object throws ClassCastException.
        closeDescriptor((ParcelFileDescriptor)cls);
    }

    public void closeDescriptor(ParcelFileDescriptor des) throws IOException
    {
        des.close();
    }

    @Override
    public ParcelFileDescriptor openDescriptor(Uri uri, ContentResolver resolver) throws FileNotFoundException
    {
        AssetFileDescriptor assetDes = resolver.openAssetFileDescriptor(uri, "r");
        // The resolver may return null, which becomes a FileNotFoundException naming the URI, so
        // callers see one failure type.
        if(assetDes==null) throw new FileNotFoundException("FileDescriptor is null for: "+uri);
        return assetDes.getParcelFileDescriptor();
    }
}
