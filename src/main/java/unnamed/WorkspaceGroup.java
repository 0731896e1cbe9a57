package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The workspaces of the user configuration (the "workspaces" element): the default workspace,
 * the forceDisplay time stamp, the markets refresh period and the workspaces in file order.
 */
public class WorkspaceGroup {

    /** Name of the default workspace; may be null. */
    public String name;

    public final long timestamp;

    /** Markets refresh period; null when the configuration sets none. */
    public final Integer ttl;

    public final List<WorkspaceDTO> items = new ArrayList<>();

    /** Country code of the account the configuration belongs to. */
    public String accountKey;

    public final List<String> messages = new ArrayList<>();

    /** Field and order that quote lists without their own sorting are sorted by; null when unset. */
    public String sortField;
    public String sortOrder;

    public WorkspaceGroup(String name, long timestamp, Integer ttl) {
        this.name = name;
        this.timestamp = timestamp;
        this.ttl = ttl;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Integer getTtl() {
        return ttl;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<WorkspaceDTO> getItems() {
        return items;
    }

    /**
     * Appends the workspace and returns its index in getItems().
     */
    public int addItem(WorkspaceDTO item) {
        items.add(item);
        return items.size() - 1;
    }

    /**
     * The first workspace with this code, or null.
     */
    public WorkspaceDTO findItem(String code) {
        if (code == null) {
            return null;
        }
        for (WorkspaceDTO item : items) {
            if (code.equals(item.getCode())) {
                return item;
            }
        }
        return null;
    }

    public void removeItem(String code) {
        WorkspaceDTO item = findItem(code);
        if (item != null) {
            items.remove(item);
        }
    }

    /**
     * Without a default workspace, the first workspace of the user's country becomes the
     * default.
     */
    public void applyWorkspace(String isoCode) {
        this.accountKey = isoCode;
        if (name == null && isoCode != null) {
            for (WorkspaceDTO item : items) {
                if (isoCode.equalsIgnoreCase(item.getIsoCode())) {
                    name = item.getCode();
                    break;
                }
            }
        }
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
