package com.misarex.binder;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface. DESCRIPTOR and the transaction codes must be the same in both processes for
 * the calls to match.
 */
public interface IBookManager extends IInterface {
    static final String DESCRIPTOR="com.misarex";
    /**
     * Each method is identified by its code, so the codes must stay distinct.
     */
    static final int TRANSACTION_getBookList=2;
    static final int TRANSACTION_addBook=3;

    /**
     * getBookList
     * @return List Book
     * @throws RemoteException
     */
    public List<Book> getBookList() throws RemoteException;

    /**
     * addBook
     * @param book Book
     * @throws RemoteException
     */
    public void addBook(Book book) throws RemoteException;
}
