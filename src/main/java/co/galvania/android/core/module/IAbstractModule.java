package co.galvania.android.core.module;

import android.content.Context;

import co.galvania.android.core.app.CoreActivity;
import co.galvania.android.core.di.ModuleDIProvider;
import co.galvania.android.core.module.lifecycle.ILifeCycleEventListener;
import co.galvania.android.core.permission.module.IModulePermission;
import co.galvania.android.core.search.api.SearchModelType;
import co.galvania.android.core.search.model.SearchRequest;
import co.galvania.android.core.search.model.SearchResultGroup;
import co.galvania.android.core.settings.SettingConfig;

import com.obravia.android.spencer.core.data.card.view.DbCard;
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import kotlin.Pair;

/**
 * Main Module interface. This interface has to be implemented for each module.
 */
public interface IAbstractModule extends ILifeCycleEventListener {
    /**
     * Name of the module. Should be unique. e.g. co.galvania.android.modules.documents_dashboard
     */
    String getModuleName();

    /**
     * A list of the supported card types of the module. Key is the card type name and value is a pair of the card id and the card model
     * e.g. mapOf(Pair("document", Pair(R.layout.viewholder_document, DbDocument::class.java)))
     */
    HashMap<String, Pair<Integer, Class<? extends DbCard<?>>>> getSupportedCardTypes();

    /**
     * Live sync observable that should be emitted when synced card has changed
     */
    Observable<ModuleSyncResult> getLiveSyncObservable();

    /**
     * Sync observable that should be emitted when sync is progressing
     */
    Observable<ModuleSyncResult> getSyncObservable();

    /**
     * A callback when the module is killed
     */
    void onKill();

    /**
     * A list of the push notification category names that the module supports.
     */
    ArrayList<String> getSupportedPushCategoryNames();

    /**
     * Name of the analytics screen
     */
    String getAnalyticsName();

    /**
     * Name of the used theme in the module
     */
    String getThemeName();

    /**
     * The display name of the module that could show to users
     */
    Integer getDisplayName();

    /**
     * Distinct list of the permissions that the module require.
     *
     * @see IModulePermission
     */
    List<IModulePermission> getPermissions();

    /**
     * Provides a list of pre-defined navigation destinations (routes).
     *
     * @return List of available destination routes.
     */
    List<Object> getInAppDestinations();

    /**
     * @return the DI namespace provider list. This will be used by the injection manager to register these providers in the right scope. */
    List<ModuleDIProvider> getInjectionProviders(Context appContext);

    /**
     * A list of search components that this module supports.
     * The key represents the type key and the value is the component class that is able to display this card type.
     */
    List<Pair<Integer, Class<?>>> getSearchComponents();

    /**
     * Search model types the module supplies. It is kept separate from searchComponents, which
     * pair a type key with the class that displays it.
     */
    List<SearchModelType> getSearchDataMapping();

    /**
     * Generates a list of available settings to display in the central Settings screen.
     */
    List<SettingConfig> generateSettingConfigs();

    /**
     * Processes a search query.
     *
     * @param act - The activity that the user used for searching
     * @param query - A string query that the user entered in the search field.
     * @param searchRequests - A list of {@link SearchRequest}s determined to fire the search for.
     *
     * @return A list of {@link SearchResultGroup}s that will be shown in the search screen.
     */
    Observable<List<SearchResultGroup>> onSearch(
        CoreActivity act,
        String query,
        List<SearchRequest> searchRequests
    );

    /**
     * The Class argument is passed because T is erased at runtime. Without it an implementation
     * could not tell what type to turn the data at url into. The result arrives as an Observable
     * and is not returned directly.
     */
    <T> Observable<T> fetchSearchData(String url, Class<T> type);
}
