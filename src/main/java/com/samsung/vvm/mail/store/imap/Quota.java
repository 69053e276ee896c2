/*
 * Turns a flat IMAP quota list into Quota objects, each holding a resource name with occupied and
 * total amounts, and logs every decoded entry. The static parser walks the list in groups of three
 * and fills one Quota per group through its setters, using -1 to mark a field not yet set.
 */
package com.samsung.vvm.mail.store.imap;

import com.samsung.android.util.SemLog;

import java.util.ArrayList;
import java.util.List;

public class Quota {
    private static String logTag = "UnifiedVVM_Quota";
    private String storageName;   // quota resource name, e.g. "STORAGE"
    private long occupied = -1;   // in KB when the resource is "STORAGE"
    private long total = -1;      // the same unit as occupied
    
    // The list holds triples: resource name, occupied, total.
    public static List<Quota> getQuotaFromImapList(ImapList list){
        List<Quota> quotas = new ArrayList<Quota>();
        Quota quota = null;
        for(int i = 0; i < list.size(); i++){
            // Each index divisible by three starts a new Quota; for example, [STORAGE, 512, 1024]
            // gives the name at 0, occupied 512 at 1 and total 1024 at 2.
            if(i % 3 == 0){
                quota = new Quota();
                quota.setStorageName(list.getStringOrEmpty(i).getString());
            }else if(quota.getOccupied() == -1){
                // Non-numeric text makes Long.parseLong throw NumberFormatException, which ends
                // parsing for the caller.
                quota.setOccupied(Long.parseLong(list.getStringOrEmpty(i).getString()));
            }else if(quota.getTotal() == -1){
                quota.setTotal(Long.parseLong(list.getStringOrEmpty(i).getString()));
                // A Quota is added only once its total is set, so a trailing incomplete group is
                // dropped.
                quotas.add(quota);
            }
        }
        for(Quota q : quotas){
            SemLog.i(logTag, "Decoded quota: storageName=" + q.getStorageName() + " occupied=" + q.getOccupied() + " total=" +q.getTotal());
        }
        return quotas;
    }
    
    public long getOccupied(){
        return occupied;
    }
    
    public String getStorageName(){
        return storageName;
    }
    
    public long getTotal(){
        return total;
    }
    
    /**
     * Only the exact name "STORAGE" counts as kilobytes; a null name gives false.
     */
    public boolean isMeasuredInKB(){
        if(storageName != null){
            return storageName.equals("STORAGE");
        }else return false;
    }
    
    public void setOccupied(long occupied){
        this.occupied = occupied;
    }
    
    public void setStorageName(String storageName){
        this.storageName = storageName;
    }
    
    public void setTotal(long total){
        this.total = total;
    }
}
