/*
 * Builder subclass whose static factories start a fresh QueryBuilder from a class, a QuerySpec or
 * a DigestableKey, casting the base builder's result back.
 */
package unnamed;

public class QueryBuilder extends BaseQueryBuilder {

    public static QueryBuilder ofClass(Class type) {
        return (QueryBuilder) new QueryBuilder().withType(type);
    }

    public static QueryBuilder ofSpec(QuerySpec spec) {
        return (QueryBuilder) new QueryBuilder().withSpec(spec);
    }

    public static QueryBuilder ofQuery(DigestableKey query) {
        return (QueryBuilder)new QueryBuilder().withKey(query);
    }

    @Override
    public boolean equals(Object obj) {
        // Only other QueryBuilder instances can be equal, and base-class equality decides the
        // rest; hashCode stays the base one to match.
        if (obj instanceof QueryBuilder) {
            return super.equals(obj);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
