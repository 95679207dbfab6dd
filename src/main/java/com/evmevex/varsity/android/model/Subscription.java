/*
 * Keeps a store subscription as a database row keyed by its product id, together with its
 * receipt's end date. An object built by FolioFactory or loaded from the database receives its
 * library model and signal factory by injection, and postConstruct then creates its changed
 * signal. updateWith needs the library model's ModificationKey; it replaces the end date and
 * dispatches the change to the signal's handlers.
 */
package com.evmevex.varsity.android.model;

import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.persistence.Persistable;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.persistence.PostConstruct;
import com.evmevex.varsity.android.purchasing.Receipt;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.ModificationKey;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * A store subscription of the reader; active while it has no end date.
 */
@DatabaseTable(tableName = "subscription")
public class Subscription implements Persistable, PostConstruct
{
    @Inject
    static PersistenceManager _persistenceManager;

    private static Dao<Subscription, String> _dao = null;

    public static Dao<Subscription, String> getDao() throws SQLException
    {
        // The DAO is created on the first call and reused after that; _persistenceManager must be
        // set before then.
        if (_dao == null)
            _dao = _persistenceManager.createDao(Subscription.class);

        return _dao;
    }

    @DatabaseField(columnName = "productId", id = true)
    private String _productId;

    @DatabaseField(columnName = "endDate")
    private Date _endDate;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    SignalFactory _signalFactory;

    private SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal;

    Subscription()
    {
    }

    Subscription(Receipt receipt)
    {
        _productId = receipt.productId;
        _endDate = receipt.endDate;
    }

    @Override
    public boolean shouldPostConstruct()
    {
        // True only until postConstruct has run, so each object creates its signal once even if
        // post-construction is asked for again.
        return _changedSignal == null;
    }

    @Override
    public void postConstruct()
    {
        _changedSignal = _signalFactory.createSignal();
    }

    public SubscriptionHashKey getHashKey()
    {
        return new SubscriptionHashKey(_productId);
    }

    public Date getEndDate()
    {
        return _endDate;
    }

    public Signal<List<PropertyChange<Subscription>>> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Takes the end date of the subscription's latest receipt; returns whether it changed.
     */
    public boolean updateWith(ModificationKey modificationKey, Receipt receipt)
    {
        if (!_libraryModel.validateKey(modificationKey))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        Date oldEndDate = _endDate;
        // Null-safe comparison: null to null, or two equal dates, counts as no change, so no
        // signal is dispatched and false is returned; null to a date, or a date to null, counts as
        // a change.
        if (oldEndDate == null ? receipt.endDate == null : oldEndDate.equals(receipt.endDate))
        {
            return false;
        }
        _endDate = receipt.endDate;
        // The handlers run synchronously on this thread before true is returned; the list they
        // receive holds one change, named endDate.
        _changedSignal.dispatch(PropertyChange.createList(this, "endDate", oldEndDate, _endDate));
        return true;
    }

    public void persist() throws SQLException
    {
        getDao().createOrUpdate(this);
    }

    public void unpersist() throws SQLException
    {
        getDao().delete(this);
    }

    /**
     * The key of a subscription in the library: its product.
     */
    public static class SubscriptionHashKey
    {
        private final String _productId;

        SubscriptionHashKey(String productId)
        {
            _productId = productId;
        }

        @Override
        public boolean equals(Object other)
        {
            // Equality and hash depend only on the product id, so two receipts for the same
            // product map to one library entry; the id must be non-null because both methods call
            // it.
            return other instanceof SubscriptionHashKey && _productId.equals(((SubscriptionHashKey) other)._productId);
        }

        @Override
        public int hashCode()
        {
            return _productId.hashCode();
        }
    }
}
