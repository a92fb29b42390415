package solberel.jmc.management.tags;

import java.util.Arrays;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import solberel.jmc.management.FileInfo;
import solberel.jmc.management.JMCConfiguration;
import solberel.jmc.management.Server;
import solberel.jmc.toolkit.FilePickerTag;
import solberel.kernel.agents.JRunAdminServiceMBean;
import solberel.util.RB;

/**
 * Exposes a sorted FileInfo[] listing a directory through the admin service on the server's host,
 * plus an escaped parent path.
 */
public class ListFilesTag extends TagSupport {

    private String server, path, parentDirId;

    /**
     * Set the name of the variable under which the list of files on the server
     * will be referenced.
     */
    public void setId(String id) {
        super.setId(id);
    }
    
    /**
     * Set the name of the variable under which the parent directory on the server
     * will be referenced.
     */
    public void setParentDirId(String id) {
        parentDirId = id;
    }
    
    /**
     * Set the name of the server whose files will be listed.
     */
    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Set the path under which the directory listing will be generated.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public int doStartTag() throws JspException {
        if (id != null) {
            pageContext.removeAttribute(id);
        }
        if (parentDirId != null){
            pageContext.removeAttribute(parentDirId);
        }
        
        try {
            Server serverObj = JMCConfiguration.getConfiguration(pageContext
                .getSession()).getServer(server);
            // serverName is given to every admin call, so paths are resolved for that server.
            String serverName = serverObj.getServerName();

            // get the admin server associated with this server
            JRunAdminServiceMBean adminService =
                serverObj.getJRunAdminServiceOnHost();
            if (adminService == null) {
                throw new JspException(RB.getString(this,
                                                    "ListFilesTag.NoAdminServerAvailable"));
            }
            FileInfo[] directoryListing = null;
            String parentDir = "";
            // get a directory listing for the admin server
            String currentDir = path; 
            // A null or empty path lists filesystem roots, unsorted, and leaves parentDir empty.
            if(currentDir == null || currentDir.length() == 0 ){
                // with no current dir, list the drive directories
                String[] files = adminService.listRoots();
                directoryListing = new FileInfo[files.length];
                for (int i = 0; i < files.length; i++) {
                    directoryListing[i] = new FileInfo();
                    directoryListing[i].absolutePath = files[i];
                    directoryListing[i].name = adminService.getFileName(serverName, files[i]);
                    directoryListing[i].isDirectory = adminService.isDirectory(serverName, files[i]);
                }
            }else{
                //we need to get the full file path to the currentDirectory
                //ensures that we are not looking at c:\stuff\log.txt - a file - but c:\stuff
                if (!adminService.isDirectory(serverName, currentDir )){
                    currentDir = adminService.getParentFile(serverName,currentDir);
                }
                //otherwise we have a directory and this is the currentDir
                String[] files = adminService.listFiles(serverName, currentDir);
                
                // A null result from listFiles gives an empty array below instead of a failure.
                if (files != null) {
                    // set up files with the statistics
                    directoryListing = new FileInfo[files.length];
                    for (int i = 0; i < files.length; i++) {
                        directoryListing[i] = new FileInfo();
                        directoryListing[i].absolutePath = files[i];
                        directoryListing[i].name = adminService.getFileName(serverName, files[i]);
                        directoryListing[i].isDirectory = adminService.isDirectory(serverName, files[i]);
                    }
                    // Arrays.sort relies on FileInfo being Comparable; a ClassCastException is
                    // raised otherwise.
                    Arrays.sort(directoryListing);
                }
                
                parentDir = adminService.getParentFile(serverName, currentDir);
                if (parentDir != null) { 
                    // The parent is escaped for use in the picker page; a null parent, such as at
                    // a root, becomes an empty string.
                    parentDir = FilePickerTag.escapePath(parentDir); 
                }else{
                    parentDir = "";
                }
                
            }
            if (directoryListing == null) {
                directoryListing = new FileInfo[0];
            }
            // The listing is never null; id must be set because it is used as the attribute name.
            pageContext.setAttribute(id, directoryListing);
            if(parentDirId != null){
                pageContext.setAttribute(parentDirId, parentDir);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JspException(ex);
        }
        return SKIP_BODY;
    }

    public void release() {
        super.release();
        server = null;
        path = null;
        parentDirId = null;
    }

}
