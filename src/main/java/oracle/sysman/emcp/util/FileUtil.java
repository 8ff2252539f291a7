package oracle.sysman.emcp.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import oracle.sysman.emcp.IEMCAConstants;
import oracle.sysman.emcp.exception.FileUtilException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLPrintDriver;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The FileUtil class is a Utility that contains class methods for managing
 * Files and Directories.
 */
public class FileUtil
{
    /**
     * Used as the size of both the byte buffer in _copyFile and the char buffer in printFileToLog.
     */
    private static int defaultCharBufferSize = 8192;
    
    private static final char   TYPE_CHAR = '.';
    
    private static final char   WILDCARD_CHAR = '*';
    
    private static final String COPY_SUFFIX = "_copy";
    
    /**
     * Class-wide counters that add up across every call for the life of the class. Nothing shown
     * resets them.
     */
    private static int filesCopied = 0;
    
    private static int dirsCreated = 0;
    
    private static Logger m_logger = EMCALogManager.getLogger();
    
    //  Convenience method for getting stats
    public static int getFilesCopied()
    {
        return filesCopied;
    }
    //  Convenience method for getting stats
    public static int getDirsCreated()
    {
        return dirsCreated;
    }
    
    /**
     * Method for making filename copy string
     */
    public static String makeDestFile(String filename, String suffix)
    {
        String copyFile = new String();

        //Make a destfile
        int typeCharIndex = filename.lastIndexOf(TYPE_CHAR);
        
        // lastIndexOf puts the suffix before the last dot only. "a.tar.gz" with "_copy" gives
        // "a.tar_copy.gz", and "notes" gives "notes_copy".
        if (typeCharIndex == -1)
        {
            // No type to renanme
            copyFile = filename + suffix;
        }
        else
        {
            //Insert the copy_suffix before typeChar
            String tmp = filename.substring(0,typeCharIndex) + suffix;
            copyFile = tmp + 
                filename.substring(typeCharIndex,filename.length());
        }
        return copyFile;
    }
    
    /**
     * Method for deleting a file
     */
    static boolean _deleteFile(String filename)
    throws FileUtilException
    {
        File targetFile = new File(filename);
        try
        {
            // A failed delete is only logged, and only when the file is still there; a path that
            // never existed passes silently. Callers get true whenever no exception was thrown.
            if (! targetFile.delete() && targetFile.exists())
            {
                Object[] args = new Object[1];
                args[0] = targetFile.getAbsolutePath();
                m_logger.log(Level.CONFIG, ResourceBundleManager.getString("DELETING_FILE", args));
            }
        }
        catch (Exception e)
        {
            Object[] args = new Object[1];
            args[0] = targetFile.getAbsolutePath();
            throw new FileUtilException( ResourceBundleManager.getString("DELETING_FILE", args) ,e);
        }
        
        return true;
    }
    
    
    /**
     * Internal method for copying file.
     *
     * @param src path to source file
     * @param dst location to copy to 
     */
    static void _copyFile(String src, String dst)
    throws FileUtilException
    {
        File sourceFile = new File(src);
        File targetFile = new File(dst);
        
        BufferedInputStream bisInput = null;
        BufferedOutputStream  bosOutput = null;
        byte[] baBuffer = new byte[defaultCharBufferSize];
        int bytesRead = 0;
        int bytesWritten = 0;
        boolean copyComplete = false;
        
        try
        {
            if (!sourceFile.exists())
            {
                Object[] args = new Object[1];
                args[0] = sourceFile.getAbsolutePath();                                              
                // Source file does not exists -> error
                throw new FileUtilException(ResourceBundleManager.getString("FILE_NOT_EXIST", args));
            }
            
            if (!sourceFile.canRead())
            {
                Object[] args = new Object[1];
                args[0] = sourceFile.getAbsolutePath();                                                         
                // Cannot read Source file -> error
                throw new FileUtilException(ResourceBundleManager.getString("CANNOT_READ_FILE", args));
            }
            
            // An existing target is only logged here. FileOutputStream then truncates and
            // overwrites it.
            if (targetFile.exists())
            {
                // Destination file exists
                m_logger.log(Level.FINE, "Destination file already exist: " + targetFile.getAbsolutePath());
            }
            
            bisInput = new BufferedInputStream(new FileInputStream(sourceFile));
            bosOutput = new BufferedOutputStream(new FileOutputStream(targetFile));
            
            // read may return fewer bytes than the buffer holds, so exactly bytesRead bytes are
            // written each pass.
            while ((bytesRead = bisInput.read(baBuffer, 0, defaultCharBufferSize)) != -1)
            {
                bosOutput.write(baBuffer,0,bytesRead);
                bytesWritten += bytesRead;
            }
            
            copyComplete = true;
        }
        
        catch (Exception e)
        {
            try { bisInput.close(); } catch (Exception ce) {}
            try { bosOutput.close(); } catch (Exception ce) {}
            Object[] args = new Object[2];
            args[0] = sourceFile.getAbsolutePath();
            args[1] = targetFile.getAbsolutePath();
            throw new FileUtilException(ResourceBundleManager.getString("COPYING_FILE", args), e);
        }
        
        try
        {
            if (bisInput != null) bisInput.close();    
            // Closing the buffered output flushes its last bytes. A failure here is reported as
            // COMPLETE_COPYING_FILE.
            if (bosOutput != null) bosOutput.close();  
        }
        catch (Exception e)
        {
            Object[] args = new Object[2];
            args[0] = sourceFile.getAbsolutePath();
            args[1] = targetFile.getAbsolutePath();
            throw new FileUtilException(ResourceBundleManager.getString("COMPLETE_COPYING_FILE", args), e);
        }
       
        
        // Only a copy that got past the read loop reaches this point, so the counter rises once
        // per file actually copied.
        if (copyComplete)
        {
            filesCopied += 1;
            
            Object[] args = new Object[2];
            args[0] = sourceFile.getAbsolutePath();
            args[1] = targetFile.getAbsolutePath();
            m_logger.log(Level.CONFIG, ResourceBundleManager.getString("COMPLETE_COPYING_FILE", args));
        }
        
    }
    
    /**
     * Method for creating filefilter
     */
    static FilenameFilter filterByFileType(final String extption)
    {
        FilenameFilter filter = new FilenameFilter()
        {
            String fileExtension = extption;
            
            public boolean accept( File dir, String name)
            {
                File child = new File(dir, name);
                // Directories are always accepted so the recursive copy can still descend into
                // them.
                if (child.isDirectory()) return true;
                String childName = child.getName();
                
                int typeCharIndex = childName.lastIndexOf(TYPE_CHAR);
                // A name with no dot counts as a match, so "README" passes any filter.
                if (typeCharIndex == -1) return true; // Treat as match
                
                // The extension is compared without the dot and ignoring case. Filter "xml"
                // accepts "a.XML" and rejects "a.txt"; ".xml" would match nothing with an
                // extension.
                return fileExtension.equalsIgnoreCase(
                    childName.substring(typeCharIndex+1, childName.length()));
            }
            
        };
        return filter;
    }
    
    /**
     * Creating a directory in local fs
     */
    static boolean _makeDirectory(String dir)
    throws FileUtilException
    {
        try
        {
            File dirObj = new File(dir);
            // Any existing path, file or directory, counts as done and does not add to
            // dirsCreated.
            if (dirObj.exists()) return true;
            
            // mkdirs also creates missing parents, but dirsCreated rises by one per call, not per
            // level created.
            if ( !dirObj.mkdirs())
            {
                Object[] args = new Object[1];
                args[0] = dirObj.getAbsolutePath();
                throw new FileUtilException(ResourceBundleManager.getString("CREATE_DIR", args));
            }
            
            dirsCreated += 1;
             
            Object[] args = new Object[1];
            args[0] = dirObj.getAbsolutePath();
            m_logger.log(Level.CONFIG, ResourceBundleManager.getString("CREATE_DIR", args));
            
        }
        catch (Exception e) 
        {
            Object[] args = new Object[1];
            args[0] = dir;
            throw new FileUtilException(ResourceBundleManager.getString("CREATE_DIR", args), e);
        }
        return true;
    }
    
    /**
     * The copyFile method is a public method for creating files and directories
     * based on the specific Durectory specifications.
     *
     * @param srcSpec Starting source file directory
     * @param dstSpec Starting destination file directory/file
     * @param filterString File extension to be copies
     * @param rFlag Recurssive flag
     */
    public static void copyFile(String srcSpec, String dstSpec, String filterString, boolean rFlag)
    throws FileUtilException
    {
        // Overwriting variant: existing destination files are deleted and replaced.
        copyFile(srcSpec, dstSpec, filterString, rFlag, true);
    }
    
    /**
     * The copyFile method is a public method for creating files and directories
     * based on the specific Durectory specifications.
     *
     * @param srcSpec Starting source file directory
     * @param dstSpec Starting destination file directory/file
     * @param filterString File extension to be copies
     * @param rFlag Recurssive flag
     */
    public static void copyFileNotOverwrite(String srcSpec, String dstSpec, String filterString, boolean rFlag)
    throws FileUtilException
    {
        // Non-overwriting variant: existing destination files are kept and logged as not copied.
        copyFile(srcSpec, dstSpec, filterString, rFlag, false);
    }
    
    /**
     * The copyFile method is a public method for creating files and directories
     * based on the specific Durectory specifications.
     *
     * @param srcSpec Starting source file directory
     * @param dstSpec Starting destination file directory/file
     * @param filterString File extension to be copies
     * @param rFlag Recurssive flag
     * @param overwrite overwrite destination
     */
    static void copyFile(String srcSpec, String dstSpec, 
        String filterString, boolean rFlag, boolean overwrite)
    throws FileUtilException
    {
        File srcFile = new File(srcSpec);  // Path to starting Src location
        File dstFile = new File(dstSpec);  // Path to starting Dest location
        ArrayList dirList = new ArrayList();
        int dirsToProcess = 0;
        String newDstDirSpec = new String(dstFile.getAbsolutePath());
        
        m_logger.log(Level.FINE, "copyFile [in]srcSpec = " + srcFile.getAbsolutePath());
        m_logger.log(Level.FINE, "copyFile [in]dstSpec = " + dstFile.getAbsolutePath());
        if (filterString != null)
        {
            m_logger.log(Level.FINE, "copyFile [in]filterString = " + filterString);  
            
        }
        if (rFlag)
        {
            m_logger.log(Level.FINE, "copyFile [in]rFlag = " + rFlag);
        }
        if (overwrite)
        {
            m_logger.log(Level.FINE, "copyFile [in]overwrite = " + overwrite);            
        }
        
        try
        {
            if (!srcFile.exists())
            {
                Object[] args = new Object[1];
                args[0] = srcFile.getAbsolutePath();                                              
                // Source file does not exists -> error
                throw new FileUtilException(ResourceBundleManager.getString("FILE_NOT_EXIST", args));
            }
            
            if (!srcFile.canRead())
            {
                Object[] args = new Object[1];
                args[0] = srcFile.getAbsolutePath();                                                         
                // Cannot read Source file -> error
                throw new FileUtilException(ResourceBundleManager.getString("CANNOT_READ_FILE", args));
            }
            
            // In this point, source file exists
            if (srcFile.isDirectory())
            {
                // Sourcefile is directory
                // Add srcFile to dirlist
                dirList.add(srcFile);
                dirsToProcess += 1;
                // Breadth-first walk over dirList. dirsToProcess grows as subdirectories are
                // appended, so the loop also visits directories found along the way. Index 0 is
                // always the source root.
                for (int i = 0; i < dirsToProcess; i++) 
                {
                    File activeDirFile = (File)dirList.get(i);
                    File[] dirContents;
                    if (filterString != null && filterString.length() != 0) 
                    {
                        dirContents = 
                            activeDirFile.listFiles(filterByFileType(filterString));
                    } 
                    else 
                    {
                        dirContents = activeDirFile.listFiles();
                    }
                    
                    // activeDirFile exist in Source
                    // We need to create destination directory
                    if(i != 0)
                    {
                        // File object, not a directory
                        // Source ativedir - Source Root dir
                        // So we get the different to attach it to the end of
                        // destination dir
                        String dstAttachStr = activeDirFile.getAbsolutePath()
                        .substring(srcFile.getAbsolutePath().length());
                        // So here we will get SRC-ACTIVEDIR - SRC_ROOT_DIR
                        
                        // Attach this path to destiantion root path
                        // Be carefull here, make sure dstAttachStr is a 
                        // directory following by File.Seperator 
                        //(like - destinationrootpath/subdir/whatever_file_above_this)
                        dstAttachStr = dstFile.getAbsolutePath() + dstAttachStr;
                        File currentDestDirFile = new File(dstAttachStr);
                        newDstDirSpec = currentDestDirFile.getAbsolutePath();
                    }
                    else
                    {
                        // We are at root directory
                        newDstDirSpec = dstFile.getAbsolutePath();
                    }
                    // Now we have active dirFile and destinationFile
                    // Process all Files/Dir in active directory
                    File newDstDir = new File(newDstDirSpec); 
                    // An empty directory, or one whose entries the extension filter all rejected,
                    // is still recreated at the destination. Other destination directories are
                    // created only when a file is copied into them. Without rFlag, a directory
                    // holding only subdirectories produces nothing.
                    if (dirContents.length == 0) 
                    {
                        // create empty directory
                        _makeDirectory(newDstDir.getAbsolutePath());
                    }
                    
                    for(int j = 0; j < dirContents.length; j++)
                    {
                        // Now are are here means the activeDirFile has
                        // some sub-directory or some file in it.
                        // First lets check if it is a Directory
                        
                        if( dirContents[j].isDirectory())
                        {
                            // Subdirectories are queued only with rFlag. Otherwise only the files
                            // directly under the root are copied.
                            if (rFlag == true) 
                            { 
                                // New Dir
                                //Recurssion, add to our list
                                File sDir = new File(dirContents[j].getAbsolutePath());
                                dirList.add(sDir);
                                dirsToProcess += 1;
                            }
                        }
                        else
                        {
                            // It is a file
                            // newDstFileSpec - is the destination dir
                            // dirContents[j].getParent() - is same as what
                            // activeDirFile in directory here
                            // Lets try to create newDstDirSpec from 
                            // activeDirFile-destination root dir
                            if( newDstDir.exists() == false)
                            {
                                _makeDirectory(newDstDir.getAbsolutePath());
                            }
                            
                            // Create newDstFileSpec
                            String newDstFileSpec = newDstDir.getAbsolutePath()
                            + File.separatorChar 
                            + dirContents[j].getName();
                            
                            // An existing destination file is left alone and logged when overwrite
                            // is false, and the walk continues with the next entry. When overwrite
                            // is true it is deleted before the copy.
                            if( (new File(newDstFileSpec)).exists() )
                            {
                                // File already exist
                                if (overwrite == false)
                                {
                                    // it is not overwrite
                                    Object[] args = new Object[1];
                                    args[0] = newDstFileSpec;
                                    
                                    // The path goes in as a log parameter rather than through
                                    // getString, so the logging formatter fills the message's
                                    // placeholder.
                                    m_logger.log(Level.INFO, ResourceBundleManager.getString("FILE_EXISTS_NOT_COPIED") , args);
                                    continue;
                                }
                                else
                                {
                                    // We can overwrite - so just delete 
                                    // Assume the current user/running process
                                    // have read/write permission on destination
                                    _deleteFile(newDstFileSpec);
                                }
                                
                            } 
                            // Copying file now
                            _copyFile(dirContents[j].getAbsolutePath(),
                            newDstFileSpec);
                        }
                    }
                }
            }
            else
            {
                // Source file is a file, not directory
                // 1. Create a directory structure from destination
                // all the way to parent of this file
                
                String destDirSpec = null;
                // When the source is a file, an existing destination directory receives a file
                // with the source's name. Any other destination path, existing or not, is taken as
                // the target file name, and its parent directory is created.
                if (dstFile.isDirectory())
                {
                    // Destination path is a dir
                    destDirSpec = dstFile.getAbsolutePath();
                }
                else
                {
                    //Destination is a file, so get the parent portion of
                    //the path
                    destDirSpec = dstFile.getParent();
                }
                File destDirFile = new File(destDirSpec);
                
                if( destDirFile.exists() == false)
                {
                    _makeDirectory(destDirFile.getAbsolutePath());
                }
                //Create destfilespec -copywith same fileExtention
                String destFileSpec = new String();
                if (dstFile.isDirectory())
                {
                    // Destination path is a dir -> 
                    // Create a file with same name as src
                    destFileSpec = dstFile.getAbsolutePath()
                    + File.separatorChar + srcFile.getName();
                }
                else
                {
                    // Destination is a file - set dstFileSpec try to create
                    destFileSpec = dstFile.getAbsolutePath(); 
                }
                
                if( (new File(destFileSpec)).exists())
                {
                    // File exists lets check if we will overwrite it
                    if (overwrite == false)
                    {
                        Object[] args = new Object[1];
                        args[0] = destFileSpec;
                        
                        m_logger.log(Level.INFO, ResourceBundleManager.getString("FILE_EXISTS_NOT_COPIED"), args);
                        // A skipped single file returns normally; callers cannot tell it from a
                        // completed copy.
                        return;
                    }
                    else
                    {
                        // Delete existing one and copy
                        _deleteFile(destFileSpec);
                    }
                }
                
                //Lets create new file spec
                _copyFile(srcFile.getAbsolutePath(),destFileSpec);
            }
        }
        catch (Exception exception)
        {
            // Handle exception here
            m_logger.log(Level.CONFIG, "exception caught in copyFile: ",exception);
            // Any failure during the copy is logged and rethrown as COPYING_FILE naming the source
            // and destination roots, with the original as cause.
            Object[] args = new Object[2];
            args[0] = srcFile.getAbsolutePath();
            args[1] = dstFile.getAbsolutePath();
            throw new FileUtilException(ResourceBundleManager.getString("COPYING_FILE", args), exception);
        }
    }
    
    /**
     * Method for extracting all matching pattern files
     */
    public String[] expandWildCardSpec(String srcSpec)
    throws FileUtilException
    {
        ArrayList fileList = new ArrayList();
        String[] wildCardExpandedList=null;
        
        try
        {
            // Only the first '*' splits the spec. Everything before it is taken as a directory
            // path to list.
            int iwildCardLoc = srcSpec.indexOf(WILDCARD_CHAR);
            
            if (iwildCardLoc == -1)
            {
                // No wildcard.
                fileList.add(srcSpec);
            }
            else
            {
                String tmpsubstr = srcSpec.substring(0,iwildCardLoc);
                File subDirFile = new File(tmpsubstr);
                File[] dirContents;
                dirContents = subDirFile.listFiles();
                if (dirContents != null)
                {
                    for(int i = 0; i < dirContents.length; i++)
                    {
                        File sDirFile = null;
                        // We have the list of files under the base
                        // Lets test if this is a directory.
                        if( dirContents[i].isDirectory())
                        {
                            if (srcSpec.length() <= (iwildCardLoc+2))
                            {
                                // Only one wildcard in the spec
                                fileList.add(dirContents[i].getAbsolutePath());
                            }
                            else
                            {
                                // This is where we can have again one more tmp spec
                                String tmpSpec = dirContents[i].getAbsolutePath() + File.separatorChar
                                + srcSpec.substring(iwildCardLoc+2);
                                
                                // heck if spec contains one or more wildcard characters.
                                if (tmpSpec.indexOf(WILDCARD_CHAR) != -1)
                                {
                                    //There are wildcards..then recurse
                                    String[] tmpArray = expandWildCardSpec(tmpSpec);
                                    if (tmpArray != null)
                                    {
                                        for(int j=0; j<tmpArray.length; j++)
                                        {
                                            fileList.add( tmpArray[j]);
                                        }
                                    }
                                }
                                else
                                {
                                    sDirFile = new File(tmpSpec);
                                    // A concrete path is kept only when it exists and is readable.
                                    if( sDirFile.exists() && sDirFile.canRead())
                                    {
                                        fileList.add( tmpSpec);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // transfer whats in arrayList to String array
            if (!fileList.isEmpty())
            {
                wildCardExpandedList = new String[fileList.size()];
                fileList.toArray(wildCardExpandedList);
            }
        }
        catch (Exception exception)
        {
            m_logger.log(Level.SEVERE, "exception caught in expandWildCardSpec: ");
            m_logger.log(Level.CONFIG, "Stack Trace: ", exception);
            Object[] args = new Object[1];
            args[0] = srcSpec;
            throw new FileUtilException(ResourceBundleManager.getString("EXPAND_WILDCARD", args), exception);
        }
        return wildCardExpandedList;
    }
    
    /**
     * Boolean method for determining whethet or not a String containes WildCards.
     *
     * @param spec String to be interrogated for WildCards.
     */
    public static boolean isWildCard(String spec)
    {
        if ((spec.indexOf(WILDCARD_CHAR)) == -1)
        {
            return false;
        }
        return true;
    }
    
    public static boolean rename(String srcSpec, String dstSpec)
    {
    	
    	File srcdirfile = new File(srcSpec);
    	File dstdirfile = new File(dstSpec);
    	
    	if(!(srcdirfile.exists ()))
    	{
    		// A missing source returns false without touching the destination.
    		return false;
    	}
    	else
    	{
    		// An existing destination is removed as a whole directory tree before the rename.
    		if(dstdirfile.exists())
    		{
    			m_logger.log(Level.CONFIG, "Directory "+dstdirfile+"already exists. Deleting "+dstdirfile );
    			
    			try
    			{
    				FileUtil.deleteDirectory(dstSpec);
    			}
    			catch(FileUtilException e)
    			{
    				// A failed delete is only logged. The rename is still tried, and its result is
    				// what the caller gets.
    				m_logger.log(Level.CONFIG, "Unable to delete "+dstdirfile.getAbsolutePath());
                    
    			}
    		}
			return srcdirfile.renameTo(dstdirfile);
    	}
    	
    }
    public static void deleteDirectory(String dirSpec)
    throws FileUtilException
    {
    	_deleteDirectory(new File(dirSpec));
    }
    public static void deleteFile(String fileSpec)
    throws FileUtilException
    {
    	_deleteFile(fileSpec);
    }
    static void _deleteDirectory(File dir)
    throws FileUtilException
    {
    	// A plain delete succeeds only for a file or an empty directory. Otherwise the contents
    	// are deleted depth-first and the directory is deleted after them.
    	if(dir.delete())
    	{
    		m_logger.log(Level.CONFIG, "Done deleting " + dir.getAbsolutePath());
            return;
    	}
    	else
    	{
    		File[] files = dir.listFiles();
    		for(int i=0;i<files.length;i++)
    		{
    			if(files[i].isDirectory())
    			{
    				_deleteDirectory(files[i]);
    			}
    			else
    			{
    				// A file that cannot be deleted stops the walk with DELETING_DIRECTORY naming
    				// the enclosing directory, not the file.
    				if(!files[i].delete())
    				{
    					Object[] args = new Object[1];
    	                args[0] = dir.getAbsolutePath();
    	                throw new FileUtilException(ResourceBundleManager.getString("DELETING_DIRECTORY", args));
    				}
    			}
    		}
    		dir.delete();
    		m_logger.log(Level.CONFIG, "Done deleting " + dir.getAbsolutePath());
    	}
    }
    /**
     * Looks for the given Element name <elementName> in the given XML file <xmlFile> and
     * searches thru the given attribute name <attrName> for the value <attrValue>. If all 
     * conditions are satisfied, this method will then return the value of the <returnAttrName>.
     * 
     * Since XML Element names and attributes are case sensitive, the values stored in
     * elementName, attrName and returnAttrName should be specifed in the required case
     *
     * @param xmlFile name of the xml file to open and parse
     * @param elementName name of the XML element to search thru the xml file for
     * @param attrName name of the XML attribute to search thru the xml file for
     * @param attrValue value of the XML attribute to search thru the xml file for
     * @param returnAttrName name of the XML attribute whose value is to be returned
     * @return string value of the attribute <returnAttrName>, if <elementName> with attribute 
     *         value <attrName>=<attrValue> is found in the <xmlFile>; otherwise null
     */
    public static String getXMLAttributeValue (String xmlFile,
                                       String elementName,
                                       String attrName,
                                       String attrValue,
                                       String returnAttrName)
    {
        DOMParser parser = null;
        FileReader reader = null;
        XMLDocument doc = null;
        NodeList nl = null;
        
        try
        {
            parser = new DOMParser();
            // non-validating mode
            parser.setValidationMode(0);
       
            // Initialize the XML documents with default values
            parser.setAttribute("oracle.xml.parser.XMLParser.Standalone", Boolean.TRUE);
           
            reader = new FileReader(xmlFile);
            parser.parse(reader); 
      
            doc = parser.getDocument ();
     
            nl = doc.selectNodes("//" + elementName);

            if (nl == null)
               return null;
      
            for (int i=0; i<nl.getLength(); i++)
            {
                Node eln = nl.item(i);
			
                NamedNodeMap elAttrMap = eln.getAttributes ();
                if (elAttrMap == null)
                   continue;
	    
                Node an = elAttrMap.getNamedItem(attrName);
      
                // The element name and attribute names must match exactly, but the attribute value
                // is compared ignoring case. The first element that also carries returnAttrName
                // wins.
                if ((an != null) && (attrValue.equalsIgnoreCase(an.getNodeValue())))
                {
                    Node arn = elAttrMap.getNamedItem(returnAttrName);
	      
                    if (arn != null)
                    {
                       return arn.getNodeValue();
                    }
                }				
            }	      
        }  
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE,
			        ResourceBundleManager.getString("ERROR_PARSE_XML", new String[] {xmlFile}));
            m_logger.log(Level.CONFIG, "Stack Trace: ", e);
            // A parse or read failure returns null, the same as no match.
            return null;
        }
        finally
        {
            try
            {
               if (reader != null)
                  reader.close();
            }
            catch (Exception fileClose)
            {}
        }
        return null;
    }
    
    /**
     * Looks for the given Element name <elementName> in the given XML file <xmlFile> and
     * searches thru the given attribute name <attrName> and modifies the <value>. This
     * method updates all elements that contain the given attribute names and values.
     * 
     * Since XML Element names and attributes are case sensitive, the values stored in
     * elementName and attrName should be specifed in the required case
     *
     * @param xmlFile name of the xml file to open and parse
     * @param elementName name of the XML element to search thru the xml file for
     * @param attrName name of the XML attribute to modify
     * @param value value of the XML attribute to modifiy
     * @return true - if successfull, otherwise false
     */
    public static boolean modifyPortValuesInXML (String xmlFile,
                                                 String elementName,
                                                 String attrName,
                                                 String value)
    {
        DOMParser parser = null;
        FileReader reader = null;
        XMLDocument doc = null;
        PrintWriter fw = null;
        NodeList nl = null;

        String tmpXMLFile = xmlFile + ".emca.util.tmp";
        
        try
        {
           parser = new DOMParser();
           // non-validating mode
           parser.setValidationMode(0);
       
           // Initialize the XML documents with default values
           parser.setAttribute("oracle.xml.parser.XMLParser.Standalone", Boolean.TRUE);
           
           reader = new FileReader(xmlFile);
           parser.parse(reader); 
      
           doc = parser.getDocument ();
     
           nl = doc.selectNodes("//" + elementName);

           for (int i=0; i<nl.getLength(); i++)
           {
              Node eln = nl.item(i);
              NamedNodeMap elAttrMap = eln.getAttributes ();
              
              if (elAttrMap == null)
                 continue;
	    
              Node an = elAttrMap.getNamedItem(attrName);
              
              if (an == null)
                 continue;
              
              // Every element named elementName that already has attrName gets the new value,
              // whatever its old one was. Elements without the attribute are not given one.
              an.setNodeValue(value);
           }
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE,
			        ResourceBundleManager.getString("ERROR_PARSE_XML", new String[] {xmlFile}));
            m_logger.log(Level.CONFIG, "Stack Trace: ", e);
            return false;
        }
        finally
        {
            try
            {
               if (reader != null)
                  reader.close();
            }
            catch (Exception fileClose)
            {}
        }

        try
        {
           fw = new PrintWriter(new FileOutputStream(tmpXMLFile));
           doc.print(fw);
           copyFile (tmpXMLFile, xmlFile, null, false);
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE,
			        ResourceBundleManager.getString("ERROR_WRITE_FILE", new String[] {xmlFile}));
            m_logger.log(Level.CONFIG, "Stack Trace: ", e);
            return false;		  
        }
        finally
        {
          try
          {
             if (fw != null) fw.close();
          }
          catch (Exception e)
          {}
        }
        new File (tmpXMLFile).delete ();
        
        return true;
    }
    
    /** 
     * Sets - adds/updates - the given <i>attriName</i> attribute in the given XML file
     * <i>xmlFile</i> with the given value <i>attrVal</i> for all elements identified through
     * the given <i>elementName</i>. Returns true when it was successful in doing so.
     * 
     * Since XML Element names and attributes are case sensitive, the values stored in
     * elementName and attrName should be specifed in the required case.
     * 
     * @param xmlFile    name of the XML file to set attribute name-value pair 
     * @param elementName    name of the XML element to identify element(s) in th efile
     * @param attriName        Name of the attribute to set
     * @param attrVal    Value to set for this attribute
     * @return TRUE if succeeded.
     */
    public static boolean setAttributeInXML (String xmlFile, String elementName,
                                             String attriName, String attrVal)
    {
        DOMParser parser = null;
        FileReader reader = null;
        XMLDocument doc = null;
        PrintWriter fw = null;
        NodeList nl = null;
        
        String tmpXMLFile = xmlFile + ".emca.util.tmp";
        
        try
        {
           parser = new DOMParser();
           // non-validating mode
           parser.setValidationMode(0);
       
           // Initialize the XML documents with default values
           parser.setAttribute("oracle.xml.parser.XMLParser.Standalone", Boolean.TRUE);
           
           reader = new FileReader(xmlFile);
           parser.parse(reader); 
      
           doc = parser.getDocument ();
     
           nl     = doc.getElementsByTagName(elementName);
           // Unlike modifyPortValuesInXML, this adds the attribute where it is absent and replaces
           // it where present. It applies to every element with that tag anywhere in the document.
           for (int i = 0; i < nl.getLength (); i++)
           {
              Element el = (Element)nl.item(i);
              el.setAttribute (attriName, attrVal);
           }
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE,
			        ResourceBundleManager.getString("ERROR_PARSE_XML", new String[] {xmlFile}));
            m_logger.log(Level.CONFIG, "Stack Trace: ", e);
            return false;
        }
        finally
        {
            try
            {
               if (reader != null)
                  reader.close();
            }
            catch (Exception fileClose)
            {}
        }

        try
        {
           fw = new PrintWriter(new FileOutputStream(tmpXMLFile));
           doc.print(fw);
           copyFile (tmpXMLFile, xmlFile, null, false);
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE,
			        ResourceBundleManager.getString("ERROR_WRITE_FILE", new String[] {xmlFile}));
            m_logger.log(Level.CONFIG, "Stack Trace: ", e);
            return false;		  
        }
        finally
        {
          try
          {
             if (fw != null) fw.close();
          }
          catch (Exception e)
          {}
        }

        (new File (tmpXMLFile)).delete ();
        
        return true;
    }

    /**
     * Return a Properties object from a file name. 
     *
     * @param filename path to file
     * @return Properties object or null
     */
    public static Properties getProperties(String filename)
    {
        return FileUtil.getProperties(filename, true);
    }

    /**
     * Return a Properties object from a file name. 
     *
     * @param filename path to file
     * @param errorIsWarning - specifies whether error on loading properties 
     *                         should be reported as Warning or Config
     *                         true:  Warning - it will be reported to user
     *                         false: Config - it will NOT be reported to user
     * @return Properties object or null
     */
    public static Properties getProperties(String filename, boolean errorIsWarning)
    {
        Properties props = new EmcaProperties();
        FileInputStream fis = null;
        String errMsg;
        
        try
        {
           fis = new FileInputStream(filename);
           props.load(fis);
           // The finally block still closes the stream after this return.
           return props;
        }
        catch (Exception e)
        {
           errMsg = ResourceBundleManager.getString("ERROR_READ_FILE", new String[] {filename});

           // The flag only chooses the log level; either way the caller gets null.
           if (errorIsWarning)
           {
              m_logger.log(Level.WARNING, errMsg);
           }
           else
           {
              m_logger.log(Level.CONFIG, errMsg);
           }

           return null;
        }
        finally
        {
            try
            {
                if (fis != null)
                   fis.close();
            }
            catch (Exception e)
            {}
        }
    }


    /**
     * Write a Properties object to file name
     *
     * @param props form Properties object to be written
     * @param filename path to file
     * @return true, if write was successful, false otherwise.
     */
    public static boolean writeProperties(Properties props, String filename)
    {
        FileOutputStream fos = null;

        try
        {
            Date tod = new Date();
            fos = new FileOutputStream(filename);
            // store rewrites the whole file from the map, with the date as a header comment.
            // Comments and key order from the old file are not kept.
            props.store(fos, tod.toString());
            m_logger.log(Level.CONFIG, ResourceBundleManager.getString("UPDATE_COMPLETE", new String[] {filename}));
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE,
                        ResourceBundleManager.getString("ERROR_WRITE_FILE", new String[] {filename}));
            m_logger.log(Level.CONFIG, "Stack Trace: ", e);
            return false;
        }
        finally
        {
            try
            {
                if (fos != null)
                   fos.close();
            }
            catch (Exception e)
            {}
        }
        return true;
    }


    /**
     * Gets a directory path based on the location of the CRS
     * system and what is instantiated within that system.  This
     * directory path is in the format OracleHome/{instance}_statePrefix
     *
     * @param oracleCRS Oracle Home or CRS Home
     * @param instancePrefix default instance name
     * @param clusterName name used instead of instancePrefix when the CRS home is instantiated
     * @param statePrefix suffix of state directory, could be log or oc4j
     * @return String name of the directory
     */
    public static String getStateDir(String oracleCRS, 
                                     String instancePrefix, 
                                     String clusterName,
                                     String statePrefix)
    {
      String dirName=null;
      String clusterInstName = instancePrefix;

      // clusterName replaces instancePrefix only when it is non-empty and the check on oracleCRS
      // passes.
      if (clusterName != null &&
          clusterName.length() != 0 &&
          ClusterUtil.isCRSHomeInstantaited(oracleCRS))
      {
         clusterInstName = clusterName;
      }
   
      // For oracleCRS "/u01/crs", instancePrefix "host_SID" and statePrefix "log", this gives
      // "/u01/crs/host_SID_log". With clusterName "c1" and the check above passing, it gives
      // "/u01/crs/c1_log".
      dirName = clusterInstName + "_" + statePrefix;
      return oracleCRS+File.separator+dirName; 
    }

    /**
     * Gets a directory path based on the location of the CRS
     * system and what is instantiated within that system.  This
     * directory path is in the format
     * OracleHome/{OC4J_RELATIVE_PATH}/OC4J_DBConsole_{instance}_{oc4jDir}
     *
     * @param oracleCRS Oracle Home or CRS Home
     * @param instancePrefix default instance name
     * @param clusterName The name of the cluster's OC4J instance
     * @param oc4jDir suffix of the directory name
     * @return String name of the directory
     */
    public static String getOC4JDir(String oracleCRS, 
                                    String instancePrefix, 
                                    String clusterName,
                                    String oc4jDir)
    {
        String dirName = null;
        String clusterInstName = instancePrefix;
        if (clusterName != null &&
            clusterName.length() != 0 &&
            ClusterUtil.isCRSHomeInstantaited(oracleCRS))
        {
            clusterInstName = clusterName;
        }
        
        dirName = clusterInstName + "_" + oc4jDir;
        // Yields "<oracleCRS>/<OC4J_RELATIVE_PATH>/OC4J_DBConsole_<name>_<oc4jDir>", where name is
        // clusterName or instancePrefix as chosen above.
        return oracleCRS+File.separator+IEMCAConstants.OC4J_RELATIVE_PATH+File.separator+"OC4J_DBConsole_" + dirName; 
    }
    
    public static boolean replaceMarkers(String filename, Map keysAndValues)
    {
       // Marker substitution only. No key is set or added.
       return setPropsReplaceMarkers(filename, null, keysAndValues);
    }


    /** 
     * Creates a copy of the given file
     * 
     * @param srcFile    name of source file to be backed up
     * @param dstFile    name of the backup file
     * @return TRUE if succeeded.
     */
    public static boolean backupFile (String srcFile, String dstFile)
    {
       // Back up the source file only if it exists
       if ( (new File (srcFile)).exists ())
       {
           try
           {
              // An existing backup is overwritten.
              copyFile (srcFile, dstFile, null, false);

              m_logger.log(Level.CONFIG, ResourceBundleManager.getString("BACKUP_FILE", 
                                          new String[] { srcFile, dstFile }));
           }
           catch (Exception e)
           {
              m_logger.log(Level.WARNING, ResourceBundleManager.getString("BACKUP_ERROR", 
                                                                    new String[] { srcFile }));
              m_logger.log(Level.CONFIG, "Stack trace: ", e);
              return false;
           }
       }

       // A missing source is not an error; there is nothing to back up.
       return true;
    }

    public static boolean setPropsReplaceMarkers(String filename, Map keysAndValues, Map markersAndValues)
    {
       return setPropsReplaceMarkers(filename, keysAndValues, markersAndValues, false, null);
    }

    public static boolean setPropsReplaceMarkers(String filename, 
                                                 Map keysAndValues, 
                                                 Map markersAndValues, boolean addProps, String commentPrefix)
    {
       return setCommentPropsReplaceMarkers(filename, keysAndValues, markersAndValues, null, addProps, commentPrefix);
    }
   
    /** 
     * Sets the value of the data value entry in the given filename
     * in the format key=value
     * 
     * @param filename    name of the properties file to update
     * @param keysAndValues   a map containing key-values to set the key to
     * @param markersAndValues a map containing markers and replacement values to change
     * @param keyAndMarkers    keys whose lines are to be commented out, with optional new values
     * @param addProps prop that was not set in properties file due to key not being found should be
     *                 added to the end of file. The file must have a newline at the end.
     * @param commentPrefix "#" or "!" used in the properties file as comment lines.
     *
     * @return TRUE if succeeded.
     */
    public static boolean setCommentPropsReplaceMarkers(String filename, 
                                                        Map keysAndValues, 
                                                        Map markersAndValues, 
                                                        Properties keyAndMarkers, 
                                                        boolean addProps, 
                                                        String commentPrefix)
    {
        String tmpPropsFile;
        BufferedReader br = null;
        BufferedWriter bw = null;
        String line, newline;
        File f = null;
        File tmpf = null;

        if (commentPrefix == null || commentPrefix.length() == 0)
            commentPrefix = "#";
        
        // The new content goes to a sibling temp file, which is then copied over the original. The
        // temp file is removed only when that copy succeeds.
        tmpPropsFile = filename+".emca.util.tmp";

        f    = new File (filename);
        tmpf = new File(tmpPropsFile);

        HashSet indexRecord = new HashSet();

        // A missing file is not created. The method logs at FINE and returns false.
        if (f.exists ())
        {
           try
           {
               br = new BufferedReader(new FileReader(filename));
               bw = new BufferedWriter(new FileWriter(tmpPropsFile));
        
               int lineNumber = 0;
               newline = null;
               while ((line = br.readLine ()) != null)
               {
                 lineNumber = lineNumber + 1;
       
                 // The three passes run in this order on the same line. Comment-out and marker
                 // replacement see the line as key setting left it.
                 if (keysAndValues != null)
                 {
                    Set keys = keysAndValues.keySet();
      
                    for (Iterator k=keys.iterator(); k.hasNext(); )
                    {
                        String key = (String)k.next();
                        String value = (String)keysAndValues.get(key);
                        // A key with a null or empty value is never set in place. With addProps it
                        // still gets appended below as "key=".
                        if ( (value != null) && (value.length() > 0) && (line.indexOf(key) != -1) )
                        {
                            // Keys are spliced into the pattern as regular-expression text, so a
                            // '.' in a key matches any character. The line must hold only optional
                            // spaces, the key, optional spaces and '=' to count as that key's
                            // entry.
                            String regex = "^\\s*";
                            if (addProps)
                                regex = regex + "(" + commentPrefix + ")?\\s*";
                            if (line.matches(regex + key + "\\s*=.*"))
                            {
                                indexRecord.add(key);
                                newline = key + "=" + value;
                                line = newline;
                                // Only the first matching key rewrites a line. The key is recorded
                                // so the append step below can tell which keys were found in the
                                // file.
                                break;
                            }
                        }
                    }
                 }

                 if (keyAndMarkers != null)
                 {
                     Iterator keys = keyAndMarkers.keySet().iterator();
                     while (keys.hasNext())
                     {
                         String key = (String) keys.next();

                         String value = (String) keyAndMarkers.get(key);

                         // The pattern has no comment-prefix allowance, so a line that is already
                         // commented never matches and is never commented twice.
                         if (line.indexOf(key) != -1 && line.matches("^\\s*" + key + "\\s*=.*"))
                         {
                             // With a value, the entry is replaced by a commented "key=value";
                             // with a null or empty value, the original line is kept behind the
                             // prefix.
                             if (value != null && value.length() != 0)
                                line = commentPrefix + key + "=" + value;
                             else
                                line = commentPrefix+line;
                             break;
                         }
                     }
                 }
  
                 if (markersAndValues != null)
                 {
                    Set keys = markersAndValues.keySet();
            
                    for (Iterator k=keys.iterator(); k.hasNext(); )
                    {
                        String key = (String)k.next();
                        String value = (String)markersAndValues.get(key);
                        if ( (value != null) && (value.length() > 0) && (line.indexOf(key) != -1) )
                        {
                            // Backslashes and dollar signs are escaped because replaceAll treats
                            // them as special in the replacement. The value C:\oracle becomes
                            // C:\\oracle, which inserts C:\oracle.
                            value = Matcher.quoteReplacement(value);
                            // The marker is also used as a regular expression, and every
                            // occurrence in the line is replaced.
                            line = line.replaceAll(key, value);
                        }
                    }
                 }
              
                 // readLine strips line endings and newLine writes the platform separator. The
                 // rewritten file therefore uses platform line endings and always ends with one.
                 bw.write(line);
                 bw.newLine();
              }
    
              // Add key-value to end of file if there are keys that were not
              // set in the properties file
              if (addProps &&
                  keysAndValues != null &&
                  (keysAndValues.keySet ().size () != indexRecord.size ()))
              {        
                 // Missing keys are appended in the map's iteration order. A null value is written
                 // as "key=".
                 for (Iterator k=keysAndValues.keySet().iterator(); k.hasNext(); )
                 {
                    String key = (String)k.next();

                    if (!indexRecord.contains (key))
                    {
                       String v = (String)keysAndValues.get (key);
                       if (v == null) v = "";
                       bw.write (key+"="+v);
                       bw.newLine ();
                    }
                 }
              }
           }
           catch (Exception e)
           {
              m_logger.log(Level.SEVERE, e.getLocalizedMessage ());
              m_logger.log(Level.CONFIG, "Stack Trace: ", e);
              // The original file is left as it was.
              return false;
           }
           finally
           {
              try { br.close (); } catch (Exception e) {}
              try { bw.close (); } catch (Exception e) {}
          }
        
           // Now ready to overwrite the original file...
           try
           {
               new FileUtil();
               // This uses the overwriting copyFile, so the original is deleted and replaced by
               // the temp file's content.
               FileUtil.copyFile(tmpPropsFile, filename, null, false);
           }
           catch (FileUtilException f_expo)
           {
              m_logger.log(Level.FINE,ResourceBundleManager.getString("ERROR_WRITE_FILE", new String[] { f.toString () }), f_expo );
              return false;
           }
           
           // Remove the temporary file
           tmpf.delete ();
           return true;
        }
        else
        {
           m_logger.log(Level.FINE, ResourceBundleManager.getString("FILE_NOT_EXIST", new String[] { f.toString () }));
           return false;           
        }
 
    }

    public static boolean commentProperties(String filename, Properties commentKeys)
    {
        return commentProperties(filename, commentKeys, "#");
    }

    public static boolean commentProperties(String filename, Properties commentKeys, String commentPrefix)
    {
       return setCommentPropsReplaceMarkers(filename, null, null, commentKeys, false, commentPrefix);
    }

    public static boolean setProperties(String filename, Map keysAndValues)
    {
       // addProps is false here, so keys that are not already in the file are ignored.
       return setPropsReplaceMarkers(filename, keysAndValues, null);    
    }

    public static boolean setProperties(String filename, Map keysAndValues,
                                        boolean addProps, String commentPrefix)
    {
       return setPropsReplaceMarkers(filename, keysAndValues, null, addProps, 
                                     commentPrefix);    
    }

    /**
     * Method to check if the given pathnames indicate the same
     * file, by comparing their canonical forms.
     *
     * @param p1 pathname1 to check for 
     * @param p2 pathname2 to check for
     *
     * @return true if the pathnames indicate the same file;
     *         false otherwise
     */
    public static boolean arePathSame (String p1, String p2)
    {
        // A null or empty path never matches, even against itself.
        if ((p1 == null) || (p1.length () == 0) ||
            (p2 == null) || (p2.length () == 0))
          return false;

        try
        {
          // Canonical forms resolve "..", "." and symbolic links, so different spellings of one
          // file compare equal. An I/O error while resolving counts as different.
          return ((new File (p1)).getCanonicalFile ()).equals((new File (p2)).getCanonicalFile ());
        }
        catch (IOException e)
        {
          return false;
        }
    }

    /**
     * Method to return a FileFilter that rejects the files
     * given in the exclusion list
     */
    public static FileFilter filterByFilename(final String[] filenameList)
    {
        FileFilter flt = new FileFilter()
        {
           String[] exclFiles;
        	
           {
              exclFiles = filenameList;
           }

           public boolean accept(File f)
           {
              // A null or empty exclusion list accepts every file.
              if (exclFiles == null || exclFiles.length == 0)
          	    return true;

              for (int i=0; i<exclFiles.length; i++)
              {
                  // Each test canonicalizes both paths, so the cost grows with files times
                  // exclusions.
                  if (arePathSame (exclFiles[i], f.getPath ()))
                  {
                    return false;            
                  }
              }
              
              return true;
           }
        };	
        return flt;
    }
    
    /**
     * Method to extract an xml attribute value from one file to another.
     *
     * @param sourceFile file to extract attribute value from 
     * @param destFile file to set attribute value to
     * @param elName name of the element
     * @param attrName name of the attribute
     *
     * @return true if successful
     */
    public static boolean copyAttributeFromXml (String sourceFile, 
                                                String destFile,
                                                String elName,
                                                String attrName)
    {
        DOMParser sp;
        FileReader srcReader = null, dstReader = null;
        XMLDocument sDoc = null, dDoc = null;
        XMLNode  sEl = null, dEl = null;
        NamedNodeMap elAttrMap;
        Node an;
        PrintWriter fw = null;
        
        String tmpXMLFile = destFile + ".emca.util.tmp";
        
        try
        {        
           sp = new DOMParser();
           // non-validating mode
           sp.setValidationMode(0);
       
           // Initialize the XML documents with default values
           sp.setAttribute("oracle.xml.parser.XMLParser.Standalone", Boolean.TRUE);
           
           srcReader = new FileReader(sourceFile);
           dstReader = new FileReader(destFile);
           // One parser serves both files. Each document is taken right after its own parse,
           // before the next parse starts.
           sp.parse(srcReader);
           sDoc = sp.getDocument();
           sp.parse(dstReader);
           dDoc = sp.getDocument();

           sEl = (XMLNode) sDoc.selectSingleNode("//" + elName);
           dEl = (XMLNode) dDoc.selectSingleNode("//" + elName);

           // When either element or the source attribute is missing, the destination is still
           // rewritten unchanged and true is returned.
           if (sEl != null && dEl != null)
           {
              elAttrMap = sEl.getAttributes ();
              if (elAttrMap != null)
              {
                 an = elAttrMap.getNamedItem(attrName);
                 if (an != null)
                 {
                    ((XMLElement) dEl).setAttribute(attrName, an.getNodeValue());
                 }
              }
           }
        }
        catch (Exception e)
        {
           m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_PARSE_XML", new String[] { sourceFile }));
           m_logger.log(Level.CONFIG, "Stack Trace: ", e);

           return false;
        }
        finally
        {
           try
           {
              if (srcReader != null)
                 srcReader.close();
              if (dstReader != null)
                 dstReader.close();
           }
           catch (Exception fileClose)
           {}
        }
   
        try
        {
           fw = new PrintWriter(new FileOutputStream(tmpXMLFile));
           dDoc.print(fw);
           copyFile (tmpXMLFile, destFile, null, false);
        }
        catch (Exception e)
        {
           m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_WRITE_FILE", new String[] { destFile }));
           m_logger.log(Level.CONFIG, "Stack Trace: ", e);

           return false;		  
        }
        finally
        {
          try
          {
             if (fw != null) fw.close();
          }
          catch (Exception e)
          {}
        }
        new File(tmpXMLFile).delete();
        
        return true;  
    }
    
    /**
     * Method to copy an xml node together with its attributes
     * from one file to another.
     *
     * @param sourceFile file to extract node from 
     * @param destFile file to set node to
     * @param parentNode name of the node's parent i.e. foo/bar/parent_node/node
     * @param node name of the node
     *
     * @return true if successful else false
     */
    public static boolean copyNodeFromXml(String sourceFile, 
                                          String destFile,
                                          String parentNode,
                                          String node)
    {
        DOMParser sp;
        FileReader srcReader = null, dstReader = null;
        XMLDocument sDoc = null, dDoc = null;
        XMLNode  sParentEl = null, dParentEl = null; 
        PrintWriter fw = null;
        
        String tmpXMLFile = destFile + ".emca.util.tmp";
        
        
        try
        {     
           sp = new DOMParser();
           // Whitespace-only text is dropped while parsing, so the layout of the written file
           // comes from formatXml below.
           sp.setPreserveWhitespace(false);
           // non-validating mode
           sp.setValidationMode(0);
       
           // Initialize the XML documents with default values
           sp.setAttribute("oracle.xml.parser.XMLParser.Standalone", Boolean.TRUE);
           
           srcReader = new FileReader(sourceFile);
           dstReader = new FileReader(destFile);
           sp.parse(srcReader);
           sDoc = sp.getDocument();
           sp.parse(dstReader);
           dDoc = sp.getDocument();
         
           // selectSingleNode takes only the first match in each document. The node name is then
           // resolved relative to that parent.
           sParentEl = (XMLNode) sDoc.selectSingleNode("//" + parentNode);
           dParentEl = (XMLNode) dDoc.selectSingleNode("//" + parentNode);

           if (sParentEl != null && dParentEl != null)
           {
              // Update the destination file with this node
              Node srcNode = sParentEl.selectSingleNode(node);

              Node dstNode = dParentEl.selectSingleNode(node);
              if (srcNode != null)
              {
                 // A new element is built from the source node's attributes only. Its child
                 // elements and text are not carried over.
                 XMLElement childEl = (XMLElement) dDoc.createElement(node);
                 NamedNodeMap attrsMap = srcNode.getAttributes();
                 if (attrsMap != null)
                 {
                    for (int i=0; i<attrsMap.getLength(); i++)
                    {
                       Node attr = attrsMap.item(i);
                       Attr attrNode = dDoc.createAttribute(attr.getNodeName());

                       attrNode.setValue(attr.getNodeValue());
                       childEl.setAttributeNode(attrNode);
                    }
                 }

                 // An existing node of that name is removed, and the copy is appended as the
                 // parent's last child, so its position can change. Only the first such child is
                 // removed.
                 if (dstNode != null)
                    dParentEl.removeChild(dstNode);

                 dParentEl.appendChild(childEl);  
              }
           }
        }
        catch (Exception e)
        {
           m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_PARSE_XML", new String[] { sourceFile }));
           m_logger.log(Level.CONFIG, "Stack Trace: ", e);

           return false;
        }
        finally
        {
           try
           {
              if (srcReader != null)
                 srcReader.close();
              if (dstReader != null)
                 dstReader.close();
           }
           catch (Exception fileClose)
           {}
        }
        
        try
        {
           fw = new PrintWriter(new FileOutputStream(tmpXMLFile));
           dDoc.print(fw);          
           copyFile (tmpXMLFile, destFile, null, false);     
           try 
           {     
              // The destination is written a second time, pretty-printed, over the copy made just
              // above. If formatting fails, the unformatted copy stays and the method still
              // succeeds.
              try (OutputStream os = new FileOutputStream(destFile))
              {
                 formatXml(dDoc, os);
              }
           }
           catch(Exception e) 
           {
              m_logger.log(Level.CONFIG, "Error formatting :" + destFile);
              m_logger.log(Level.CONFIG, "Stack Trace: ", e);
           }
        }
        catch (Exception e)
        {
           m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_WRITE_FILE", new String[] { destFile }));
           m_logger.log(Level.CONFIG, "Stack Trace: ", e);

           return false;		  
        }
        finally
        {
          try
          {
             if (fw != null) fw.close();
          }
          catch (Exception e)
          {}
        }
        new File(tmpXMLFile).delete();
        
        return true;        
    }
    
    /**
     * Prints xml data to specified output stream
     * @param xmlDoc
     * @param os
     * @throws java.io.IOException
     * @throws java.lang.IllegalArgumentException
     */
    private static void formatXml(XMLDocument xmlDoc, 
                                  OutputStream os)
        throws IOException, IllegalArgumentException
    {
        // A null document or stream is rejected with IllegalArgumentException.
        if (xmlDoc != null && os != null) 
        {
            XMLPrintDriver pd = new XMLPrintDriver(os);        
            pd.setFormatPrettyPrint(true);
            pd.printDocument(xmlDoc);
        }
        else 
        {
            throw new IllegalArgumentException("Invalid arguments: " + xmlDoc +
                                               ", output stream");
        }
    }
    
    /**
     * Creates and writes specified lines into file.
     * @param fileName
     * @param lines
     * @return true if the file was written
     */
    public static boolean createFile(String fileName,
                                      String[] lines) 
    {
        return createFile(fileName, lines, true);
    }
    
    /**
     * Creates and writes specified lines into file.
     * @param fileName
     * @param lines
     * @param lineFeedAtEndOfFile
     * @return true if the file was written
     */
    public static boolean createFile(String fileName,
                                     String[] lines,
                                     boolean lineFeedAtEndOfFile) 
    {
        m_logger.log(Level.CONFIG, "Creating file: " + fileName);
        BufferedWriter bw = null;

        try
        {
           bw = new BufferedWriter(new FileWriter(fileName));
    
           // A null array still creates an empty file, with no trailing newline.
           if (lines != null)
           {
              for (int i=0; i<lines.length; i++)
              {
                 if (lines[i] != null)
                 {
                    bw.write(lines[i]);
                    // Separators go between lines. With ["a","b"], the file is "a\nb\n" when
                    // lineFeedAtEndOfFile is true and "a\nb" when false.
                    if (i+1 != lines.length)
                       bw.newLine();
                 }
              }
              if (lineFeedAtEndOfFile)
                 bw.newLine();
           }
        }
        catch (Exception e)
        {
           m_logger.log(Level.CONFIG, "Failed to create file: " + fileName, e);
           return false;
        }
        finally
        {
           try
           {
              bw.close();
           }
           catch (Exception e)
           {}
        }
        m_logger.log(Level.CONFIG, "Successfully created file: " + fileName);
        return true;
    }

    /** 
     * Prints the contents of specified file to log.
     * @param fileName
     * @param fileType
     */
    public static void printFileToLog(String fileName,
                                      String fileType) 
    { 
        File f = new File(fileName);
        String logStr = null;
        BufferedReader br = null;
        StringWriter contents = new StringWriter();
        char[] csaBuffer = new char[defaultCharBufferSize];
        int charsRead = 0;
        
        try 
        {
            // A missing or unreadable file is only noted at FINE. Nothing is thrown to the caller.
            if (!f.exists())
            {
                m_logger.log(Level.FINE, "Source file does not exist: " + f.getAbsolutePath());
                return;                
            }
            
            if (!f.canRead())
            {
                m_logger.log(Level.FINE, "Source file does not exist: " + f.getAbsolutePath());
                return;                
            }
            
            br = new BufferedReader(new FileReader(f));
            
            // The whole file is read into memory before logging.
            while ((charsRead = br.read(csaBuffer, 0, defaultCharBufferSize)) != -1) 
            {
                contents.write(csaBuffer,0,charsRead);
            }
            
            try 
            {
                br.close();
                contents.close();  
            }
            catch (Exception e) 
            {
                m_logger.log(Level.CONFIG, "Ignoring stream close exception: ", e);
            }
            
            logStr = contents.toString(); 
            
            // An empty file writes nothing to the log.
            if ((logStr != null) && (!logStr.equals("")))
            {
                m_logger.log(Level.CONFIG, "Printing file(" + fileType + "): " + 
                             fileName + "\n" + logStr); 
            }
        }
        catch (Exception e) 
        {
            logStr = f.getAbsolutePath();
            m_logger.log(Level.CONFIG, "Printing file: " + logStr, e); 
        }
    }
}
