/*
 * Generates an ORMLite table configuration file for the app's persisted types. Running main hands
 * the fixed class array to OrmLiteConfigUtil.writeConfigFile, which writes
 * application_ormlite_config.txt; there is no other state.
 */
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evmevex.varsity.android.library.operation.FolioArchive;
import com.evmevex.varsity.android.library.operation.FolioDownload;
import com.evmevex.varsity.android.library.operation.FolioUpdate;
import com.evmevex.varsity.android.library.operation.SectionDownload;
import com.evmevex.varsity.android.library.operation.SectionUpdate;
import com.evmevex.varsity.android.library.preview.FolioPreviewRecord;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.OtherFolioPart;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.model.Subscription;

public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil
{

    /**
     * A table configuration is written only for the classes listed here, so a persisted type left
     * out of this array gets no entry in the generated file.
     */
    private static final Class<?>[] CLASSES = new Class<?>[]
    {
        FolioPreviewRecord.class,
        Folio.class, Article.class, Section.class,
        OtherFolioPart.class, SectionDownload.class, FolioDownload.class, FolioUpdate.class, FolioArchive.class,
        SectionUpdate.class,
        Subscription.class
    };

    public static void main(String[] args) throws Exception
    {
        // Any I/O or reflection failure propagates out of main, since main declares Exception.
        writeConfigFile("application_ormlite_config.txt", CLASSES);
    }
}
