package com.cyvarel.tools;

import java.util.Properties;

/**
 * Surclasse pour ajouter quelques fonctions a la classe Properties de base.
 */
public class DataProperties extends Properties {

  /**
   * Le constructeur standard
   */
  public DataProperties() {
    super();
  }

  /**
   * Le constructeur a partir d'une valeur par defaut
   */
  public DataProperties(Properties p) {
    super(p);
  }

  /**
   * Retourne le cast en entier de la propriete.
   * @param property - la propriete requise
   * @return la valeur de la propriete.
   */
  public int getIntProperty(String property) throws NumberFormatException { 
    // For a missing property, getProperty returns null and trim throws NullPointerException, not
    // NumberFormatException.
    String sval = getProperty(property);
    // Surrounding whitespace is allowed, so " 42 " gives 42.
    return Integer.parseInt(sval.trim());
  }
  
    /**
   * Retourne le cast en entier de la propriete.
   * @param property - la propriete requise
   * @return la valeur de la propriete.
   */
  public int getIntProperty(String property, int def) { 
		// Catching Exception returns def for both missing and malformed values.
		try {
			return getIntProperty(property);
		} catch (Exception e) {
			return def;
		}
    
  }
  
  /**
   * Retourne le cast en long de la propriete.
   * @param property - la propriete requise
   * @return la valeur de la propriete.
   */
  public long getLongProperty(String property) throws NumberFormatException { 
    String sVal = getProperty(property);
    return Long.parseLong(sVal.trim());
  }
  
    /**
   * Retourne le cast en long de la propriete.
   * @param property - la propriete requise
   * @return la valeur de la propriete.
   */
  public long getLongProperty(String property, long def) { 
		try {
			return getLongProperty(property);
		} catch (Exception e) { 
			return def;
		}
    
  }
   /**
   * Retourne le cast en float de la propriete.
   * @param property - la propriete requise
   * @return la valeur de la propriete.
   */
  public float getFloatProperty(String property){ 
    String sVal = getProperty(property);      
    // Float.valueOf also accepts forms such as "1e3", which gives 1000.0.
    return Float.valueOf(sVal.trim()).floatValue();  
  }
  
     /**
   * Retourne le cast en float de la propriete.
   * @param property - la propriete requise
   * @return la valeur de la propriete.
   */
  public float getFloatProperty(String property, float def){ 
		try {
			return getFloatProperty(property);
		} catch (Exception e) { 
			return def;
		}
    
  }
  
  
  /**
   * La requete des propriete en boolean. Retourne false si la valeur est
   *  differente de "true".
   * @param prop - la propriete
   * @return - la valeur castee
   */
  public boolean getBooleanProperty(String prop) {
    String sval = getProperty(prop);
    // A missing property gives false. This version does not trim, so " true" gives false.
    return Boolean.valueOf(sval).booleanValue();      
  }
  
  /**
   * Retourne true si la valeur est "true" (sans tenir compte de la casse),
   * ou la valeur par defaut si la propriete est absente.
   */
  public boolean getBooleanProperty(String property, boolean def){ 
    String sval = getProperty(property);
	if(sval!=null){	
    		// This version trims, so " TRUE " gives true, unlike the one-argument version.
    		return sval.trim().equalsIgnoreCase("true");
	} else { 
		return def;
	}
    
  }
  
  
}
