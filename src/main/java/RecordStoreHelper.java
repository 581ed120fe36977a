/*
 * Saves and loads single byte-array records in MIDP record stores. Each call opens the named store
 * and closes it again before returning. writeRecord pads the store with empty records so that the
 * 1-based index exists. readRecord returns null when the store or the index is absent. deleteStore
 * removes the whole store. The recordStore field only holds the handle during one call.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHelper
{
    private RecordStore     recordStore;
    String                  storeName;
    
    public boolean writeRecord(String storeName, int index, byte[] data ) 
    {
        try 
        {
            recordStore =  RecordStore.openRecordStore(storeName,true);
        }
        catch(RecordStoreException exception) 
        {
            recordStore = null;
        }
	if (recordStore == null) 
        {
            return false;
        }
	boolean saved = true;
	try 
        {
            int numRecords = recordStore.getNumRecords();
            // The loop appends index minus numRecords empty records, e.g. three records for index
            // 5 in a store that holds 2.
            if(index > numRecords) 
            {
                for(int i = numRecords; i < index; i++) 
                {
                    recordStore.addRecord(null, 0, 0);
                }
            }
            // Only an id equal to index is written; an index below 1 never matches, so nothing is
            // written and saved stays true.
            for(int i = 1; i <= recordStore.getNumRecords(); i++) 
            {
                if (i == index) 
                {
                    recordStore.setRecord(i, data, 0, data.length);
                }
            }
        }
        catch(RecordStoreException exception) { saved = false; }
        // The store is closed whether or not the write failed; a close failure is only printed and
        // leaves the result unchanged.
        try 
        {
            if (recordStore != null) 
            {
                recordStore.closeRecordStore();
            } 
	}
        catch(RecordStoreException exception) 
        {
            exception.printStackTrace();
        }
	return saved;
    }
    
    public byte[] readRecord(String storeName, int index) 
    {
        boolean isFound = false;
        try 
        {
            recordStore = RecordStore.openRecordStore(storeName, false);
        } 
        catch(RecordStoreException exception) { recordStore = null; }
        if (recordStore == null) 
        {
            return null;
        }
	byte[] data = null;
	try 
        {
            // A record is kept only when index lies between 1 and the record count; otherwise
            // isFound stays false and null is returned.
            for(int i = 1; i <= recordStore.getNumRecords(); i++) 
            {
                if (i == index) 
                {
                    data = recordStore.getRecord(i);
                    isFound = true;
                }
            }
	}
        catch(RecordStoreException exception) { }
	try 
        {
            if (recordStore != null) 
            {
                recordStore.closeRecordStore();
            }
	}
        catch(RecordStoreException exception) 
        {
            exception.printStackTrace();
        }
	if (isFound) 
	{
            return data;
	}
        else 
        {
            return null;
	}
    }

    public void deleteStore(String storeName)
    {
	// Every RecordStoreException, including one for a store that does not exist, is ignored.
	try 
        {
            RecordStore.deleteRecordStore(storeName);
	}
        catch(RecordStoreException exception)
        {
            
        }
    }
}
