/*
 * Keeps six registries of callbacks, one each for login, init, profile sync, profile update,
 * logout and token retrieval, and passes each outcome to every listener registered for it. Callers
 * register with the add methods. Whichever code finishes an operation calls the matching success
 * or fail method, which walks that event's list in registration order. Each list is a
 * CopyOnWriteArrayList, so dispatch iterates a snapshot, and a listener may add or remove
 * listeners during a callback without disturbing the loop in progress.
 */
package com.transsion.tudcui.listeners;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class Listeners
{
    /**
     * Each list keeps insertion order, which is the order in which its listeners are called back.
     */
    private CopyOnWriteArrayList loginListeners = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList initListeners = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList profileSyncListeners = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList profileUpdateListeners = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList logoutListeners = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList retriveTokenListeners = new CopyOnWriteArrayList();
    
    /**
     * Registration is idempotent because contains compares by equals: adding the same listener
     * twice leaves one entry, which is notified once per event. A null argument is stored the
     * first time and is later skipped during dispatch.
     */
    public void addLoginListener(LoginListener loginListener)
    {
        if(!loginListeners.contains(loginListener)){
            loginListeners.add(loginListener);
        }
    }
    
    public void addProfileSyncListener(ProfileSyncListener profileSyncListener)
    {
        if(!profileSyncListeners.contains(profileSyncListener)){
            profileSyncListeners.add(profileSyncListener);
        }
    }
    
    public void addProfileUpdateListener(ProfileUpdateListener profileUpdateListener)
    {
        if(!profileUpdateListeners.contains(profileUpdateListener)){
            profileUpdateListeners.add(profileUpdateListener);
        }
    }
    
    public void addLogoutListener(LogoutListener logoutListener)
    {
        if(!logoutListeners.contains(logoutListener)){
            logoutListeners.add(logoutListener);
        }
    }
    
    public void addRetriveTokenListener(RetriveTokenListener retriveTokenListener)
    {
        if(!retriveTokenListeners.contains(retriveTokenListener)){
            retriveTokenListeners.add(retriveTokenListener);
        }
    }
    
    
    public void addInitListener(InitListener initListener)
    {
        if(!initListeners.contains(initListener)){
            initListeners.add(initListener);
        }
    }

    /**
     * The iterator is a snapshot taken when iterator() is called. A listener that removes itself
     * inside onSuccess does not cause a ConcurrentModificationException and does not change who
     * else is notified this round.
     */
    public void logoutSuccess()
    {
        Iterator itr = this.logoutListeners.iterator();

        while (itr.hasNext())
        {
            LogoutListener mCallback = (LogoutListener) itr.next();

            // Skips null entries, which the add methods can store because CopyOnWriteArrayList
            // allows null.
            if (mCallback != null)
            {
                mCallback.onSuccess();
            }
        }
    }

    /**
     * Passes errorCode and msg unchanged to each logout listener. An exception thrown by one
     * listener propagates out of the loop, and the listeners after it are not called.
     */
    public void logoutFail(int errorCode, String msg)
    {
        Iterator itr = this.logoutListeners.iterator();

        while (itr.hasNext())
        {
            LogoutListener mCallback = (LogoutListener) itr.next();

            if (mCallback != null)
            {
                mCallback.onFail(errorCode, msg);
            }
        }
    }

    public void initFinish(){
        Iterator itr = this.initListeners.iterator();
        
        while (itr.hasNext()){
            InitListener mCallback = (InitListener)itr.next();
            
            if (mCallback != null){
                mCallback.onfinish();
            }
        }
    }

    /**
     * Login and token retrieval both pass the account id and token to their listeners exactly as
     * received, without any checks.
     */
    public void loginSuccess(long account_id, String token)
    {
        Iterator itr = this.loginListeners.iterator();

        while (itr.hasNext())
        {
            LoginListener mCallback = (LoginListener) itr.next();

            if (mCallback != null)
            {
                mCallback.onSuccess(account_id, token);
            }
        }
    }

    public void loginFail(int errorCode, String msg)
    {
        Iterator itr = this.loginListeners.iterator();

        while (itr.hasNext())
        {
            LoginListener mCallback = (LoginListener) itr.next();

            if (mCallback != null)
            {
                mCallback.onFail(errorCode, msg);
            }
        }
    }

    public void profileSyncFail(int errorCode, String msg)
    {
        Iterator itr = this.profileSyncListeners.iterator();

        while (itr.hasNext())
        {
            ProfileSyncListener mCallback = (ProfileSyncListener) itr.next();

            if (mCallback != null)
            {
                mCallback.onFail(errorCode, msg);
            }
        }
    }

    public void profileSyncSuccess()
    {
        Iterator itr = this.profileSyncListeners.iterator();

        while (itr.hasNext())
        {
            ProfileSyncListener mCallback = (ProfileSyncListener) itr.next();

            if (mCallback != null)
            {
                mCallback.onSuccess();
            }
        }
    }
    
    /**
     * Works like the other dispatch methods: it iterates a snapshot, skips null entries and
     * follows registration order.
     */
    public void profileUpdateSuccess()
    {
        Iterator itr = this.profileUpdateListeners.iterator();
        
        while (itr.hasNext())
        {
          ProfileUpdateListener mCallback = (ProfileUpdateListener) itr.next();
          
            if (mCallback != null)
            {
                mCallback.onSuccess();
            }
        }
    }
    
    public void profileUpdateFail(int errorCode, String msg)
    {
        Iterator itr = this.profileUpdateListeners.iterator();
        
        while (itr.hasNext())
        {
          ProfileUpdateListener mCallback = (ProfileUpdateListener) itr.next();
          
          if (mCallback != null)
          {
            mCallback.onFail(errorCode, msg);
          }
        }
    }
    
    /**
     * Token retrieval failures reach only the listeners added through addRetriveTokenListener, not
     * the login listeners.
     */
    public void retriveTokenFail(int errorCode, String msg)
    {
    	Iterator itr = this.retriveTokenListeners.iterator();
    	
    	while (itr.hasNext())
    	{
    		RetriveTokenListener mCallback = (RetriveTokenListener) itr.next();
    		
    		if (mCallback != null)
    		{
    			mCallback.onFail(errorCode, msg);
    		}
    	}
    }
    
    public void retriveTokenSuccess(long account_id, String token)
    {
    	Iterator itr = this.retriveTokenListeners.iterator();
    	
    	while (itr.hasNext())
    	{
    		RetriveTokenListener mCallback = (RetriveTokenListener) itr.next();
    		
    		if (mCallback != null)
    		{
    			mCallback.onSuccess(account_id, token);
    		}
    	}
    }

    /**
     * Removal uses equals and deletes the first matching entry, which is the only one because add
     * rejects duplicates. Removing a listener that is absent does nothing.
     */
    public void removeLoginListener(LoginListener loginListener)
    {
        this.loginListeners.remove(loginListener);
    }
    
    public void removeLogoutListener(LogoutListener logoutListener)
    {
        this.logoutListeners.remove(logoutListener);
    }
    
    public void removeInitListener(InitListener initListener)
    {
        this.initListeners.remove(initListener);
    }

    public void removeProfileSyncListener(ProfileSyncListener profileSyncListener)
    {
        this.profileSyncListeners.remove(profileSyncListener);
    }
    
    public void removeRetriveTokenListener(RetriveTokenListener retriveTokenListener)
    {
        this.retriveTokenListeners.remove(retriveTokenListener);
    }
}
