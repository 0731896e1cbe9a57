/*
 * Keeps an ordered list of workspaces and offers lookups by tag, title, code and instrument key,
 * each returning the first match in list order or null. refreshAll and loadParallel act only on
 * workspaces that WorkspaceModel.isSimpleItem accepts. loadParallel shares a queue of them between
 * executor tasks and the calling thread, then rethrows the first task error. A workspace whose
 * compared tag, title or code is null makes that lookup throw.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.xml.sax.SAXException;

public class WorkspaceRegistry {
   public final List<Workspace> workspaces = new ArrayList();

   public void add(Workspace workspace) {
      this.workspaces.add(workspace);
   }

   public void refreshAll() {
      for(int i = 0; i < this.workspaces.size(); ++i) {
         Workspace workspace = this.workspaces.get(i);
         if (WorkspaceModel.isSimpleItem(workspace)) {
            workspace.resetEntries();
         }
      }

   }

   /**
    * Searches each workspace's main list before its secondary list, in workspace order. Workspaces
    * without entries are skipped, and a null key returns null at once.
    */
   public WorkspaceInstrument findAccount(String key) {
      if (key != null) {
         for(Workspace workspace : this.workspaces) {
            if (workspace.getEntries() != null) {
               for(WorkspaceInstrument instrument : (Iterable<WorkspaceInstrument>)workspace.getEntries().getMainList()) {
                  if (instrument.getFullKey().equals(key)) {
                     return instrument;
                  }
               }

               for(WorkspaceInstrument instrument : (Iterable<WorkspaceInstrument>)workspace.getEntries().getSecondaryList()) {
                  if (instrument.getFullKey().equals(key)) {
                     return instrument;
                  }
               }
            }
         }
      }

      return null;
   }

   public Workspace findByName(String name) {
      for(int i = 0; i < this.workspaces.size(); ++i) {
         if (this.workspaces.get(i).getTag().equals(name)) {
            return this.workspaces.get(i);
         }
      }

      return null;
   }

   /**
    * The value is matched against the tag first, then the title.
    */
   public Workspace findByNameOrId(String value) {
      for(int i = 0; i < this.workspaces.size(); ++i) {
         Workspace workspace = this.workspaces.get(i);
         if (workspace.getTag().equals(value) || workspace.getTitle().equals(value)) {
            return workspace;
         }
      }

      return null;
   }

   public Workspace findByCode(String code) {
      for(int i = 0; i < this.workspaces.size(); ++i) {
         Workspace workspace = this.workspaces.get(i);
         if (workspace.getBasicWorkspace().getCode().equals(code)) {
            return workspace;
         }
      }

      return null;
   }

   public Workspace findByCodeIgnoreCase(String code) {
      for(int i = 0; i < this.workspaces.size(); ++i) {
         Workspace workspace = this.workspaces.get(i);
         if (workspace.getBasicWorkspace().getCode().equalsIgnoreCase(code)) {
            return workspace;
         }
      }

      return null;
   }

   /**
    * Returns the backing list itself, so changes the caller makes to it change the registry.
    */
   public List<Workspace> getWorkspaces() {
      return this.workspaces;
   }

   public void loadParallel(Executor executor, ConfigFileStore fileStore, Sized requestContext, ShortMapping errorHandler, boolean force) throws IOException, InterruptedException, SAXException {
      try {
         // Only simple items are queued, and the queue is closed once all are offered and before
         // any task is created.
         BlockingItemQueue queue = new BlockingItemQueue();
         for(Workspace workspace : this.workspaces) {
            if (WorkspaceModel.isSimpleItem(workspace)) {
               queue.offer(workspace);
            }
         }

         queue.close();
         if (queue.size() > 0) {
            // At most five helper tasks run on the executor, one more runs on the calling thread.
            int helperCount = Math.min(queue.size() - 1, 5);
            CapacityCounter counter = new CapacityCounter(0, 0);
            List tasks = new ArrayList(helperCount + 1);
            try {
               // Helpers start only when helperCount exceeds one. With 8 queued workspaces,
               // helperCount is min(7, 5) = 5 and five tasks go to the executor; with 2 queued it
               // is 1, and the caller's task alone takes the queue.
               if (helperCount > 1) {
                  for(int i = 1; i <= helperCount; ++i) {
                     WorkspaceExportTask task = new WorkspaceExportTask(queue, counter, fileStore, requestContext, errorHandler, force);
                     tasks.add(task);
                     executor.execute(task);
                  }
               }

               WorkspaceExportTask task = new WorkspaceExportTask(queue, counter, fileStore, requestContext, errorHandler, force);
               tasks.add(task);
               task.process();
            } finally {
               // Runs even if the caller's own task throws, so the shared counter is blocked on
               // before any task error is inspected or rethrown.
               counter.block();
            }

            // Errors are checked in creation order, so the first failing task in the list wins and
            // later errors are dropped.
            for(int i = 0; i < tasks.size(); ++i) {
               WorkspaceExportTask task = (WorkspaceExportTask)tasks.get(i);
               if (task.getError() != null) {
                  throw task.getError();
               }
            }
         }
      } catch (Throwable thrown) {
         // Any Throwable, checked or not, passes through sneakyThrow unchanged rather than being
         // wrapped.
         throw sneakyThrow(thrown);
      }
   }

   public boolean removeById(String id) {
      for(int i = 0; i < this.workspaces.size(); ++i) {
         Workspace workspace = this.workspaces.get(i);
         // Matches by title, the same field findByNameOrId checks second. Entries are cleared
         // before the workspace leaves the list, and only the first match is removed.
         if (workspace.getTitle().equals(id)) {
            WorkspaceCollection entries = workspace.getEntries();
            if (entries != null) {
               entries.clearAll();
            }

            this.workspaces.remove(i);
            return true;
         }
      }

      return false;
   }

   // Rethrows any throwable without it being declared.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
