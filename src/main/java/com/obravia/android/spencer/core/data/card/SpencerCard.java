package com.obravia.android.spencer.core.data.card;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

/**
 * Stored part of a feed card: its type, its config as JSON, and the priority, deleted and
 * creation date flags the feed filters and orders on. The id is generated on the first add
 * unless a subclass sets one.
 */
public abstract class SpencerCard extends BaseEntity implements ISpencerCard {

    @Column
    @PrimaryKey(generate = true)
    protected int id;

    @Column
    private String type;

    @Column
    private String config;

    @Column
    private boolean priority;

    @Column
    private boolean deleted;

    /**
     * Epoch milliseconds.
     */
    @Column
    private long creationDate;

    protected SpencerCard() {
    }

    /**
     * A new card is dated now; otherwise the creation date stays 0 until set.
     */
    protected SpencerCard(String type, String config, boolean isNew) {
        this.type = type;
        this.config = config;
        if (isNew) {
            creationDate = System.currentTimeMillis();
        }
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    public int getIdAsInt() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public boolean isPriority() {
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }
}
