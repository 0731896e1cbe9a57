/*
 * A named provider with a partner list that is only created when needed. Equality and the hash
 * combine the name with that list, and a null list counts as different from an empty one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ProviderDto {
    public List partners;
    public String name;

    public ProviderDto(String string) {
        this.name = string;
    }

    public boolean addPartner(Partner partner) {
        if (this.partners == null) {
            // Created on the first add, so getPartners returns null until a partner has been
            // added.
            this.partners = new ArrayList();
        }
        return this.partners.add(partner);
    }

    public String getName() {
        return this.name;
    }

    public Partner findPartner(String string) {
        if (this.partners != null) {
            for (Partner partner : (List<Partner>)this.partners) {
                // Returns the first partner whose name equals the argument exactly, or null when
                // none match or there is no list.
                if (!partner.getName().equals(string)) continue;
                return partner;
            }
        }
        return null;
    }

    public List getPartners() {
        return this.partners;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ProviderDto)) {
            return false;
        }
        ProviderDto providerDto = (ProviderDto)object;
        if (!this.name.equals(providerDto.name)) {
            return false;
        }
        List list = this.partners;
        List list2 = providerDto.partners;
        // A null list equals only another null list; an empty list is not equal to null.
        return list != null ? list.equals((Object)list2) : list2 == null;
    }

    public int hashCode() {
        int n = this.name.hashCode();
        List list = this.partners;
        // Example: name hash h with a null partner list gives 31*h; with a list, 31*h plus the
        // list's hash.
        return n * 31 + (list != null ? list.hashCode() : 0);
    }

    public String toString() {
        return "NftaProviderDto{name='" + this.name + '\'' + ", partners=" + this.partners + '}';
    }
}
