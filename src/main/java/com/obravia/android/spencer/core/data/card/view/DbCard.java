/*
 * Persistent card entity that stores its config as a JSON string and keeps a parsed, typed copy in
 * memory. The typed constructor serializes the config, while the string constructor stores only
 * JSON, which onLoadedFromDb later parses using the generic type found up the class hierarchy.
 * Equality and hashing use only the parsed config.
 */
package com.obravia.android.spencer.core.data.card.view;

import android.text.TextUtils;

import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.galvania.android.core.getstream.models.CoreStreamActivityModel;

import com.obravia.android.spencer.core.data.card.DbCardRepo;
import com.obravia.android.spencer.core.data.card.SpencerCard;
import com.obravia.android.spencer.core.utils.GsonParser;

import java.lang.reflect.ParameterizedType;
import java.util.Objects;

@Entity(name = "cardsByTheBackend", repositoryClass = DbCardRepo.class)
public class DbCard<ConfigClass> extends SpencerCard {


    private final static String TAG = "base_db_card";

    /**
     * Null until the typed constructor, setParseConfig or a successful onLoadedFromDb sets it.
     */
    Object parseConfig = null;

    protected DbCard() {
    }


    public DbCard(String cardName, ConfigClass config) {
        super(cardName, GsonParser.Companion.get().GsonDataToString(config), true);

        // Configs that are not CoreStreamActivityModel get priority false.
        setPriority(config instanceof CoreStreamActivityModel ? ((CoreStreamActivityModel) config).getPriority() : false);
        // false because super already received the serialized JSON.
        setParseConfig(config, false);
    }

    public DbCard(String cardName, String serializedJsonConfig) {
        super(cardName, serializedJsonConfig, false);
    }

    /**
     * Uses the first type argument of the nearest parameterized superclass; for example, class X
     * extends DbCard<Foo> yields Foo. With none found, or an empty config, it only logs and
     * parseConfig stays unset.
     */
    public void onLoadedFromDb() {
        if (!TextUtils.isEmpty(getConfig())) {
            ParameterizedType cardConfigType = getCardConfigType(getClass());

            if (cardConfigType != null) {
                parseConfig = GsonParser.Companion.get().parseFromJsonString(this.getConfig(), cardConfigType.getActualTypeArguments()[0]);
            } else {
                ServiceProvider.get(LoggingService.class).log("Can't detect card generic type, will crash because data wont be loaded");
            }
        } else {
            ServiceProvider.get(LoggingService.class).log("Config not loaded for class " + getClass().getSimpleName());
        }

    }

    /**
     * Walks up through superclasses and returns null once the chain passes Object.
     */
    public ParameterizedType getCardConfigType(Class cardType) {
        if (cardType != null) {
            if (cardType.getGenericSuperclass() instanceof ParameterizedType) {
                return (ParameterizedType) cardType.getGenericSuperclass();
            } else {
                return getCardConfigType(cardType.getSuperclass());
            }
        }
        return null;
    }

    public ConfigClass getParsedConfig() {
        return (ConfigClass) parseConfig;
    }

    /**
     * Pass true to rewrite the stored JSON as well; with false the persisted string still holds
     * the old config.
     */
    public void setParseConfig(ConfigClass config, boolean refreshAsString) {
        this.parseConfig = config;

        if (refreshAsString) {
            setConfig(GsonParser.Companion.get().GsonDataToString(config));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbCard<?> dbCard = (DbCard<?>) o;

        return Objects.equals(parseConfig, dbCard.parseConfig);
    }

    @Override
    public int hashCode() {
        return parseConfig != null ? parseConfig.hashCode() : 0;
    }
}
