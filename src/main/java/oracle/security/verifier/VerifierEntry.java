/*
 * Holds a prefix, version, separator and AbstractVerifier and joins them into one string.
 * Subclasses set the four parts and then call generate, which passes the user and password on to
 * the verifier. toString concatenates the parts in that order, treating any null as empty.
 * getLength measures that string, so its result depends on both the settings and whether generate
 * has already run.
 */
package oracle.security.verifier;

/**
 * Pre-defined format to attach prefixes, versions, separators to any type
 * of verifiers supported by plug-able AbstractVerifier implementation. 
 */
public class VerifierEntry
{
    /* these fields belong to each entry */
    private String version ;
    private String prefix ;
    private String separator ; 
    private AbstractVerifier verifier;

    /** set the new version in focus 
     * @param vin new version string 
     */
    public void setVersion (String vin)
    {
        version = vin;
    }
    
    /**
     * get the current version in focus 
     * @return version that is currently being stored 
     */
    public String getVersion()
    {
        return version;
    }
    
    /**
     * generate the verifier based on the user name and password provided 
     * @param user user name that would be used for generate algorithm
     * @param password password that would be used for generate algorithm
     */
    public void generate (String user, String password)
    {
        // Throws NullPointerException if setVerifier has not been called first.
        verifier.generate (user, password);
    }
    
    /** 
     * set the prefix for the verifier 
     * @param pin new value of input prefix
     */
    public void setPrefix (String pin)
    { 
        prefix = pin;
    }
    
    /**
     * set the verifier in focus for generating its data. 
     * @param ain AbstractVerifier that may be from the library of pre-defined verifiers. 
     */
    public void setVerifier (AbstractVerifier ain)
    {
        verifier = ain;
    }
    
    /**
     * set the separator string between the verifier string and the rest of the data. 
     * @param sin string input for the new separator. 
     */
    public void setSeparator (String sin)
    {
        separator = sin;
    }
    
    /**
     * compute the final length of the verifier in bytes
     * @return length of the "hexified" verifier once it is converted to String
     */
    public int getLength()
    {
        // Counts characters of the whole formatted string, prefix included; the {MD5} form, for
        // example, gives 5 + 32 = 37.
        return toString().length();
    }
    
    /**
     * produce the final String form of the verifier with the formatting and all. 
     * @return String output representation of verifier in expected format. 
     */
    public String toString ()
    {
        // With the verifier set but generate not yet run, the verifier adds nothing, because toHex
        // returns "" for a null digest.
        String out = ((prefix == null) ? "" : prefix);
        out += ((version == null) ? "" : version);
        out += ((separator == null) ? "" : separator);
        out += ((verifier == null) ? "" : verifier.toString());
        return out;
    }
    
    /**
     * return the verifier pointed to by the current focus 
     * @return reference to the verifier instance 
     */
    public AbstractVerifier getVerifier()
    {
        return verifier;
    }
    
    /**
     * get the prefix in focus 
     * @return referece to the prefix instance 
     */
    public String getPrefix ()
    {
        return prefix;
    }
}
