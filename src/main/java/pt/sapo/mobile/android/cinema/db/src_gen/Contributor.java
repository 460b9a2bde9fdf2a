/*
 * Holds one contributor row, a nullable Long key and a name, both left null by the no-argument
 * constructor and filled by ContributorDao when it reads a cursor row.
 */
package pt.sapo.mobile.android.cinema.db.src_gen;

/**
 * Row of table CONTRIBUTOR.
 */
public class Contributor {

    private Long id;
    private String name;

    public Contributor() {
    }

    public Contributor(Long id) {
        this.id = id;
    }

    public Contributor(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
