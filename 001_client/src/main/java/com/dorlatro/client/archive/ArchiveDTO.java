/*
 * Carries the settings of one archive: its type, description, base directory and a count that
 * starts at 1, plus optional database name, user, password and server. Identity rests only on the
 * type and base directory, so equals and hashCode ignore every other field.
 */
package com.dorlatro.client.archive;

public class ArchiveDTO {

    public ArchiveType type;
    public String      description;
    public String      baseDir;
    public int         count;

    public String dbName;
    public String dbUser;
    public String dbPassword;
    public String dbServer;

    public ArchiveDTO(ArchiveType type, String description, String baseDir) {
        this.type = type;
        this.description = description;
        this.baseDir = baseDir;
        this.count = 1;

        this.dbName = null;
        this.dbUser = null;
        this.dbPassword = null;
        this.dbServer = null;
    }
    
    public ArchiveDTO(ArchiveType type, String description, String baseDir, String dbName, String dbUser, String dbPassword, String dbServer) {
        this.type = type;
        this.description = description;
        this.baseDir = baseDir;
        this.count = 1;

        this.dbName = dbName;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
        this.dbServer = dbServer;
    }
    
    /**
     * True only when all four database fields are set; the three-argument constructor leaves them
     * null, so it gives false.
     */
    public boolean isServerDB () {
    	return (dbName != null && dbUser != null && dbPassword != null && dbServer != null);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((baseDir == null) ? 0 : baseDir.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ArchiveDTO other = (ArchiveDTO) obj;
        if (baseDir == null) {
            if (other.baseDir != null)
                return false;
        } else if (!baseDir.equals(other.baseDir))
            return false;
        // The type is compared by reference; two objects of the same type with base directory
        // "/mnt/a" but different servers are equal.
        if (type != other.type)
            return false;
        return true;
    }

}
